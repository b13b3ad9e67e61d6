/*
 * Creates periodic task-engine jobs without duplicating them. createDailySchedule looks up an
 * existing task by class name and, only if none is found, persists task, schedule, periodic and
 * scheduled-task rows, then optionally calls scheduleTask. scheduleTask queues a first run at an
 * absolute time unless the scheduler already holds task input for that name. Both methods print
 * and swallow exceptions.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;

import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Logger;

public class CreateSchedule {
	private static Logger logger = Logger.getLogger(CreateSchedule.class.getName());

	/**
	 * The period comes from timePeriod and unitOfTime, for example 7 with "Days" for weekly.
	 * nextExeTime is the epoch milliseconds of the first run and is used only when scheduleTask is
	 * true.
	 */
	public void createDailySchedule(String schName, String schClass, String unitOfTime, int timePeriod, long nextExeTime,
			boolean scheduleTask) {

		try {
			Persistence pers = (Persistence) BeanUtil.lookup("Persistence");

			// 0: equality comparison
			Criteria cri = new Criteria(new Column("TaskEngine_Task", "CLASS_NAME"), schClass, 0);
			DataObject checkObj = pers.get("TaskEngine_Task", cri);
			// Duplicates are detected by class name, not schName. A second call with a different
			// name but the same class creates nothing and also skips scheduling.
			if (checkObj != null && checkObj.size("TaskEngine_Task") > 0) {
				logger.info("Schedule already there " + schClass);
			} else {

				DataObject data = pers.constructDataObject();
				Row taskengineRow = new Row("TaskEngine_Task");
				taskengineRow.set(2, schName);
				taskengineRow.set(3, schClass);
				Row scheduleRow = new Row("Schedule");
				scheduleRow.set(2, schName);
				Row scheduledTaskRow = new Row("Scheduled_Task");
				scheduledTaskRow.set(1, scheduleRow.get(1));
				scheduledTaskRow.set(2, taskengineRow.get(1));
				scheduledTaskRow.set("TRANSACTION_TIME", new Integer(-1));
				Row periodicRow = new Row("Periodic");
				periodicRow.set(1, scheduleRow.get(1));

				periodicRow.set("TIME_PERIOD", new Long(timePeriod));
				periodicRow.set("UNIT_OF_TIME", unitOfTime);

				data.addRow(taskengineRow);
				data.addRow(scheduleRow);
				data.addRow(periodicRow);
				data.addRow(scheduledTaskRow);
				pers.add(data);
				// scheduleTask is also public, so callers can queue a run for a schedule that
				// already exists.
				if (scheduleTask) {
					scheduleTask(schName, nextExeTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scheduleTask(String schName, long nextExeTime) {
		try {
			Persistence pers = (Persistence) BeanUtil.lookup("Persistence");

			Scheduler s = (Scheduler) BeanUtil.lookup("Scheduler");
			List list = s.getAllTaskInput(schName, schName);
			// An empty input list means no run is queued yet. A non-empty list leaves the existing
			// run unchanged, so calling twice with different times keeps the first.
			if (list.size() <= 0) {
				DataObject taskInputDO = pers.constructDataObject();
				Long timeLimit = new Long(nextExeTime);
				Row taskInputRow = new Row("Task_Input");
				taskInputRow.set("SCHEDULE_TIME", new Timestamp(timeLimit));
				taskInputDO.addRow(taskInputRow);
				s.scheduleTask(schName, schName, taskInputDO);
			} else {
				logger.info("Al ready scheduled ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
