/*
 * An eagerly created singleton. Its executor field is package-private, so only this package queues
 * work on it, and its one thread runs tasks in the order they were submitted.
 */
package com.zennenex.plugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The plugin screen's background thread: its tasks run one after another, off the UI thread. */
public final class TaskExecutor {
	private static final TaskExecutor sInstance = new TaskExecutor();

	final ExecutorService executor = Executors.newSingleThreadExecutor();

	private TaskExecutor() {
	}

	public static TaskExecutor getInstance() {
		return sInstance;
	}
}
