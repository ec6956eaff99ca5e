/*
 * True only when external storage is mounted read-write; the read-only mounted state gives false.
 */
package com.mivorio.dev483435.app956420;

import android.os.Environment;

public final class StorageUtils {
    private StorageUtils() { }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
