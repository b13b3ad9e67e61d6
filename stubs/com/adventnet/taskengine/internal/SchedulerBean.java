// Stand-in for the task engine's scheduler (com.adventnet, not available). Registers the definitions of its tables
// with MetaDataUtil and keeps their rows in the Persistence bean. Every second it runs each task whose Task_Input
// SCHEDULE_TIME has come, as a new instance of the task's CLASS_NAME, after moving SCHEDULE_TIME on by the schedule's
// Periodic row (or dropping the input when the schedule has none); unscheduleTask drops the inputs: no more runs.
package com.adventnet.taskengine.internal;

import java.sql.JDBCType;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.util.PersistenceUtil;

public class SchedulerBean implements Scheduler {
    private static final Logger LOGGER = Logger.getLogger(SchedulerBean.class.getName());
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "task-engine");
        thread.setDaemon(true);
        return thread;
    });

    static {
        table("TaskEngine_Task", "TASK_ID", "TASK_NAME:CHAR", "CLASS_NAME:CHAR");
        table("Schedule", "SCHEDULE_ID", "SCHEDULE_NAME:CHAR");
        table("Scheduled_Task", null, "SCHEDULE_ID:BIGINT", "TASK_ID:BIGINT", "TRANSACTION_TIME:INTEGER");
        table("Periodic", null, "SCHEDULE_ID:BIGINT", "TIME_PERIOD:BIGINT", "UNIT_OF_TIME:CHAR");
        table("Task_Input", "INSTANCE_ID", "SCHEDULE_ID:BIGINT", "SCHEDULE_TIME:TIMESTAMP", "LAST_EXECUTION_TIME:TIMESTAMP", "TASK_ID:BIGINT");
        TIMER.scheduleWithFixedDelay(SchedulerBean::runDueTasks, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public List<Row> getAllTaskInput(String scheduleName, String taskName) {
        return rows("Task_Input", inputsOf(PersistenceUtil.getIDByNameForSchedule(scheduleName), PersistenceUtil.getIDByNameForTask(taskName)));
    }

    @Override
    public void scheduleTask(String scheduleName, String taskName, DataObject taskInput) {
        Long scheduleId = PersistenceUtil.getIDByNameForSchedule(scheduleName);
        Long taskId = PersistenceUtil.getIDByNameForTask(taskName);
        taskInput.getRows("Task_Input").forEachRemaining(row -> {
            row.set("SCHEDULE_ID", scheduleId);
            row.set("TASK_ID", taskId);
        });
        persistence().add(taskInput);
    }

    @Override
    public void unscheduleTask(Long scheduleId, Long taskId) {
        persistence().delete(inputsOf(scheduleId, taskId));
    }

    public void updateNextScheduleTime(UpdateQuery query) throws MetaDataException {
        persistence().update(query);
    }

    private static void runDueTasks() {
        Persistence pers = persistence();
        long now = System.currentTimeMillis();
        for (Row input : pers == null ? List.<Row>of() : rows("Task_Input", null)) {
            if (((Timestamp) input.get("SCHEDULE_TIME")).getTime() > now) {
                continue;
            }
            try {
                Long scheduleId = (Long) input.get("SCHEDULE_ID");
                Long taskId = (Long) input.get("TASK_ID");
                List<Row> periodic = rows("Periodic", eq("Periodic", "SCHEDULE_ID", scheduleId));
                synchronized (pers) {
                    input.set("LAST_EXECUTION_TIME", new Timestamp(now));
                    if (periodic.isEmpty()) {
                        pers.delete(eq("Task_Input", "INSTANCE_ID", input.get(1)));
                    } else {
                        TimeUnit unit = TimeUnit.valueOf(((String) periodic.get(0).get("UNIT_OF_TIME")).toUpperCase());
                        input.set("SCHEDULE_TIME", new Timestamp(now + unit.toMillis((Long) periodic.get(0).get("TIME_PERIOD"))));
                    }
                }
                String className = (String) rows("TaskEngine_Task", eq("TaskEngine_Task", "TASK_ID", taskId)).get(0).get("CLASS_NAME");
                ((Task) Class.forName(className).getDeclaredConstructor().newInstance()).executeTask(new TaskContext(scheduleId, taskId));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Task run failed: " + input, e);
            }
        }
    }

    private static void table(String name, String generatedId, String... columns) {
        TableDefinition td = new TableDefinition(name);
        if (generatedId != null) {
            ColumnDefinition id = new ColumnDefinition(generatedId, "BIGINT", JDBCType.BIGINT.getVendorTypeNumber());
            id.setUniqueValueGeneration(new UniqueValueGeneration(name + "." + generatedId));
            td.addColumnDefinition(id);
        }
        for (String column : columns) {
            String[] nameType = column.split(":");
            td.addColumnDefinition(new ColumnDefinition(nameType[0], nameType[1], JDBCType.valueOf(nameType[1]).getVendorTypeNumber()));
        }
        MetaDataUtil.addTableDefinition(td);
    }

    private static Persistence persistence() {
        return (Persistence) BeanUtil.lookup("Persistence");
    }

    private static Criteria inputsOf(Long scheduleId, Long taskId) {
        return eq("Task_Input", "SCHEDULE_ID", scheduleId).and(eq("Task_Input", "TASK_ID", taskId));
    }

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
    }

    private static List<Row> rows(String table, Criteria criteria) {
        List<Row> rows = new ArrayList<>();
        persistence().get(table, criteria).getRows(table).forEachRemaining(rows::add);
        return rows;
    }
}
