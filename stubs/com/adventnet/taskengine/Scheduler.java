// Stand-in for the task engine's Scheduler bean (com.adventnet, not available); implemented by
// internal.SchedulerBean.
package com.adventnet.taskengine;

import java.util.List;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public interface Scheduler {
    /** The Task_Input rows of the task of the schedule, both by name. */
    List<Row> getAllTaskInput(String scheduleName, String taskName);

    /** Adds the Task_Input row of the data object for the task of the schedule: the task runs at its SCHEDULE_TIME. */
    void scheduleTask(String scheduleName, String taskName, DataObject taskInput);

    /** Removes the Task_Input rows of the task of the schedule: the task runs no more. */
    void unscheduleTask(Long scheduleId, Long taskId);
}
