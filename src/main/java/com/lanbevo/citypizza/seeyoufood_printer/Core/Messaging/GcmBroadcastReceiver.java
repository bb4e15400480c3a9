package com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * The explicit component makes GCMNotificationIntentService handle the intent. The wake lock
     * is held until that service calls completeWakefulIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //Explicitly specify that GCMNotificationIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
        // Stops an ordered broadcast from reaching lower-priority receivers.
        abortBroadcast();
    }
}
