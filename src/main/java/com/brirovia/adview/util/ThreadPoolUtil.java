/*
 * Runs submitted tasks on one process-wide pool of two threads with an unbounded queue, so any
 * task beyond two waits instead of being rejected. getInstance lazily creates the single instance.
 * submit rebuilds the pool after shutdown, so a later submit still runs.
 */
package com.brirovia.adview.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理辅助类
 */
public class ThreadPoolUtil {
	// 定义线程池辅助类实例
	private static ThreadPoolUtil helper = null;
	// 定义线程池 主要负责线程池的调用
	private ThreadPoolExecutor executor;

	/**
	 * 构造方法 初始化线程池
	 */
	private ThreadPoolUtil() {
		// Core and maximum size are both 2, so with the unbounded queue no extra threads ever
		// start.
		executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	/**
	 * 获取线程池辅助类实例
	 */
	public static synchronized ThreadPoolUtil getInstance() {
		if (helper == null) {
			helper = new ThreadPoolUtil();
		}
		return helper;
	}

	/**
	 * 使用线程池提交任务
	 */
	public synchronized void submit(Runnable r) {
		// A shut-down pool rejects new tasks, so a fresh pool replaces it first.
		if (executor == null || executor.isShutdown()) {
			executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}
		executor.submit(r);
	}

	/**
	 * 删除未执行的任务
	 */
	public void removeTask(Runnable r) {
		if (executor == null || executor.isShutdown()) {
			return;
		}
		executor.remove(r);
	}

	/**
	 * 关闭线程池
	 */
	public synchronized void shutdown() {
		if (executor == null || executor.isShutdown()) {
			return;
		}
		executor.shutdown();
	}
}
