/*
 * Handles Parse push broadcasts: each received push refreshes the shared DataManager and plays a
 * tone, and opening the push's notification refreshes the data again.
 */
package com.lanvenix.Logic.Services.Parse;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.R;
import com.lanvenix.Utils.SoundUtils;

public class PushNotificationReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // Refreshing instead of calling the base method means no activity is started when the
        // notification is opened.
        DataManager.defaultManager().updateData();
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        // The base receiver shows the push's notification, which opens to onPushOpen.
        super.onPushReceive(context, intent);
        DataManager.defaultManager().updateData();
        SoundUtils.playSound(context, R.raw.tone);
    }
}
