/*
 * A client reads serviceReference.get(), typed by T, and must handle null once the service has
 * been garbage-collected.
 */
package com.mivorio.dev483435.app956420;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to local clients; a weak reference, so a bound client does not keep a destroyed
 * service alive.
 */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        serviceReference = new WeakReference<T>(service);
    }
}
