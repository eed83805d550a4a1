/*
 * Notification listener that, only while the saved "Notification" flag is true, turns system
 * notification events into app broadcasts. Postings from other apps that the user can clear become
 * "noti_received". Any removal becomes "noti_remove".
 */
package com.fenlera.alwaysondisplay.Service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.Objects;

public final class NotificationListner extends NotificationListenerService {
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the base binder unchanged, so the system can still bind to the listener.
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        boolean notification = this.getSharedPreferences("Notification", Context.MODE_PRIVATE).getBoolean("Notification", false);
        Log.d("AOD", String.valueOf(notification));
        if (notification) {
            String packageName = sbn.getPackageName();
            // Notifications from this app's own package are only logged, so its own notification
            // is not counted as incoming.
            if (Objects.equals(packageName, "com.fenlera.alwaysondisplay")) {
                Log.d("AOD", "AOD Noti");
            } else if (sbn.isClearable()) {
                Log.d("AOD", "Notification Received " + packageName);
                this.sendBroadcast(new Intent("noti_received"));
            } else {
                Log.d("AOD", packageName + " Use FLAG_NO_CLEAR");
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        SharedPreferences preference = this.getSharedPreferences("Notification", Context.MODE_PRIVATE);
        boolean notification = preference.getBoolean("Notification", false);
        if (notification) {
            Log.d("AOD", "Notification Removed");
            // Removals are not filtered by package or clearability, so removing this app's own
            // notification also sends the broadcast.
            this.sendBroadcast(new Intent("noti_remove"));
        }
    }
}
