package com.mivorio.dev483435.app956420;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver extends BroadcastReceiver {

    /**
     * Hands each soundboard action it receives, with its extras, on to SoundboardService.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, SoundboardService.class));
    }
}
