package org.yfzx.utils.thread;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs the app's tasks on one pool and holds each until it completes. */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    final Set<SimpleTask> tasks = ConcurrentHashMap.newKeySet();

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void addTask(SimpleTask task) {
        tasks.add(task);
        pool.execute(task);
    }

    /** Lets the task go, and takes it from the queue if it has not run yet. */
    public void complete(SimpleTask task) {
        tasks.remove(task);
        pool.remove(task);
    }
}
