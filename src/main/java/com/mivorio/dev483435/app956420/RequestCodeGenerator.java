/*
 * Starts at 1000 and counts up atomically, so concurrent callers in one process run get distinct
 * codes; the count restarts whenever the process does.
 */
package com.mivorio.dev483435.app956420;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new request code on each call, so PendingIntents stay distinct.
 */
public final class RequestCodeGenerator {
    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    private RequestCodeGenerator() { }

    public static int next() {
        return NEXT.getAndIncrement();
    }
}
