package com.mivorio.dev483435.app956420;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each audio action it receives, with its extras, on to AudioService.
 */
public class AudioIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, AudioService.class));
    }
}
