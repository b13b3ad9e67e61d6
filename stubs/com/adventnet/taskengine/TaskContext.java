// Stand-in for the task engine's TaskContext (com.adventnet, not available): which schedule and task a run is for.
package com.adventnet.taskengine;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TaskContext {
    private final Long scheduleID;
    private final Long taskID;
}
