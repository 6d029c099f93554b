/*
 * run() feeds the stored name to execute and passes the result to deliver with true.
 */
package org.calsato;

public class NamedTask extends BackgroundTask implements Runnable {

	protected String name;

	public NamedTask(TaskHost owner, String name) {
		super(owner, NamedTask.class.toString());
		this.name = name;
	}

	@Override
	public void run() {
		deliver(execute(name), true);
	}
	
}
