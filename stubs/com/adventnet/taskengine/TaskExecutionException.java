// Stand-in for the task engine's TaskExecutionException (com.adventnet, not available).
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {
}
