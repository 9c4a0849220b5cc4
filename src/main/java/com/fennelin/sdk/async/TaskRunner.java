/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread created
 * by the first execute call.
 */
package com.fennelin.sdk.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通用后台异步任务执行
 *
 */
public class TaskRunner {

	private static ExecutorService executor;

	/**
	 * 提交一个Runnable任务
	 * @param run
	 */
	public static synchronized void execute(Runnable run) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(run);
	}
}
