package org.calsato;

/**
 * A piece of work that its host does off the main thread, then hands back to the host.
 */
public class BackgroundTask {

	protected final TaskHost owner;
	protected final String taskName;

	public BackgroundTask(TaskHost owner, String taskName) {
		this.owner = owner;
		this.taskName = taskName;
	}

	/** Has the host do the work for arg and returns its result. */
	protected Object execute(String arg) {
		return owner.runTask(arg);
	}

	/** Hands the result to the host under this task's name. */
	protected void deliver(Object result, boolean success) {
		owner.onTaskResult(taskName, result, success);
	}
}
