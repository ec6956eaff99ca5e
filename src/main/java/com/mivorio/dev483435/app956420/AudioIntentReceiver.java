package com.mivorio.dev483435.app956420;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The onReceive below is empty, so any intent delivered here is dropped.
 */
public class AudioIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // intentionally does nothing
    }
}
