package org.calsato;

/**
 * Owns background tasks: does the work a task names and takes its result.
 */
public interface TaskHost {

	/** Does the work for arg on the task's thread and returns its result. */
	Object runTask(String arg);

	/** Takes the result of the task named taskName; success tells whether it holds. */
	void onTaskResult(String taskName, Object result, boolean success);
}
