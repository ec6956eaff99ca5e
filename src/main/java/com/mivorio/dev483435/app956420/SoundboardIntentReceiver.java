package com.mivorio.dev483435.app956420;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver extends BroadcastReceiver {

    /**
     * Broadcasts reach this receiver but cause no action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
