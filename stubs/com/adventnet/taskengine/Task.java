// Stand-in for the task engine's Task (com.adventnet, not available): a class the scheduler runs by name.
package com.adventnet.taskengine;

public interface Task {
    void executeTask(TaskContext context) throws TaskExecutionException;

    void stopTask() throws TaskExecutionException;
}
