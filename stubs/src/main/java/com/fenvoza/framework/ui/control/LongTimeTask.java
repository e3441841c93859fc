/* Stand-in for the host platform: framework UI layer (LongTimeTask). */
package com.fenvoza.framework.ui.control;

import com.fenvoza.framework.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Background task with progress. execute() runs on its own thread as the user given to setUser;
 * started tasks are kept by ID until removed, and a type allows finding the task of one kind.
 */
public abstract class LongTimeTask {
	private static final AtomicLong lastID = new AtomicLong();
	private static final Map<Long, LongTimeTask> instances = new ConcurrentHashMap<>();

	private final long taskID = lastID.incrementAndGet();
	private String type;
	private User.UserData user;
	private Thread thread;
	private volatile int percent;
	private volatile String currentInfo;
	private volatile String finishedInfo;
	protected List<String> errors = Collections.synchronizedList(new ArrayList<>());

	public abstract void execute();

	/** A task that is never started, for code that reports progress without running as a task. */
	public static LongTimeTask createEmptyInstance() {
		return new LongTimeTask() {
			@Override
			public void execute() {
			}
		};
	}

	public static LongTimeTask getInstanceById(long taskID) {
		return instances.get(taskID);
	}

	/** The last started task of the type, running or not. */
	public static LongTimeTask getInstanceByType(String type) {
		LongTimeTask found = null;
		for (LongTimeTask task : instances.values()) {
			if (type.equals(task.type) && (found == null || task.taskID > found.taskID)) {
				found = task;
			}
		}
		return found;
	}

	public static void removeInstanceById(long taskID) {
		instances.remove(taskID);
	}

	public void start() {
		instances.put(taskID, this);
		thread = new Thread(this::run, "LongTimeTask-" + taskID);
		thread.start();
	}

	private void run() {
		if (user != null) {
			User.setCurrent(user);
		}
		try {
			execute();
		} catch (Throwable t) {
			t.printStackTrace();
			addError(t.toString());
		} finally {
			percent = 100;
		}
	}

	public boolean isAlive() {
		return thread != null && thread.isAlive();
	}

	/** Waits until the task's thread has ended (at once when it was never started). */
	public void waitFinish() {
		try {
			if (thread != null) {
				thread.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public long getTaskID() {
		return taskID;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser(User.UserData user) {
		this.user = user;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getCurrentInfo() {
		return currentInfo;
	}

	public void setCurrentInfo(String info) {
		currentInfo = info;
	}

	public void addError(String message) {
		errors.add(message);
	}

	public List<String> getErrors() {
		return errors;
	}

	public String getFinishedInfo() {
		return finishedInfo;
	}

	public void setFinishedInfo(String info) {
		finishedInfo = info;
	}
}
