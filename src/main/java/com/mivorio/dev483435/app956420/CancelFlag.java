/*
 * Cancellation is cooperative; nothing here interrupts the worker.
 */
package com.mivorio.dev483435.app956420;

/**
 * A CacheTask that only records the request to cancel; the worker polls isCancelled.
 */
public class CancelFlag implements CacheTask {
    /**
     * Volatile, so a worker thread sees a cancel set on another thread.
     */
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
