// Stand-in for the push SDK's receiver (the push SDK can't be had here): a push arrives as a broadcast with
// ACTION_MESSAGE; its "alert" and "sound" extras and all others, as the custom dictionary, go to onMessage.
package com.weimi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weimi.push.data.PayLoadMessage;

public abstract class WeimiPushReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.weimi.push.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        PayLoadMessage plm = new PayLoadMessage();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                plm.customDictionary.put(key, extras.get(key));
            }
            plm.alert = extras.getString("alert");
            plm.sound = extras.getString("sound");
        }
        onMessage(context, plm);
    }

    public abstract void onMessage(Context context, PayLoadMessage plm);
}
