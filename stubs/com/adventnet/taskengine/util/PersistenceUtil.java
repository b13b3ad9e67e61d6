// Stand-in for the task engine's PersistenceUtil (com.adventnet, not available): ids of schedules and tasks by name,
// and removal of a schedule with its task links, period and task inputs, in the Persistence bean.
package com.adventnet.taskengine.util;

import java.util.Iterator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

public final class PersistenceUtil {
    private PersistenceUtil() {
    }

    public static Long getIDByNameForSchedule(String scheduleName) {
        return firstId("Schedule", "SCHEDULE_NAME", scheduleName);
    }

    public static Long getIDByNameForTask(String taskName) {
        return firstId("TaskEngine_Task", "TASK_NAME", taskName);
    }

    public static void removeSchedule(Long scheduleId) {
        Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
        for (String table : new String[] {"Task_Input", "Periodic", "Scheduled_Task", "Schedule"}) {
            pers.delete(new Criteria(new Column(table, "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
        }
    }

    private static Long firstId(String table, String nameColumn, String name) {
        Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
        Iterator<Row> rows = pers.get(table, new Criteria(new Column(table, nameColumn), name, QueryConstants.EQUAL)).getRows(table);
        return rows.hasNext() ? (Long) rows.next().get(1) : null;
    }
}
