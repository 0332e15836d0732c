/*
 * Records whether external power is connected, setting a flag in Preferences when power is
 * connected or disconnected.
 */
package com.tallazo.android.sleep.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.utilility.Preferences;

public final class PowerReceiver extends BroadcastReceiver {

    private static final String TAG = "PowerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Preferences settings = new Preferences(context);

        // update the charging state
        String action = intent.getAction();
        Log.d(TAG, "Power Action: " + action);

        // Any non-empty action reaches the commit, including actions other than the two power
        // ones, which then commit no new value.
        if (!TextUtils.isEmpty(action)) {
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                settings.setPowerConnected(true);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                settings.setPowerConnected(false);
            }

            // finally commit the change to the preference store
            settings.commit();
        }
    }

}
