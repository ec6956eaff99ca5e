/*
 * Gives callers one cancel method, whatever a cache task does underneath.
 */
package com.mivorio.dev483435.app956420;

/**
 * A cache load or save running on a worker thread that another thread may cancel.
 */
public interface CacheTask {
    void cancel();
}
