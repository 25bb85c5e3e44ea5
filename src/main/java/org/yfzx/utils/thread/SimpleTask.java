package org.yfzx.utils.thread;

/** A task for ThreadPoolManager's pool. */
public abstract class SimpleTask implements Runnable {
    /** A cancelled task is let go at once: its run may end without calling complete(). */
    public void cancel() {
        ThreadPoolManager.getInstance().complete(this);
    }
}
