/*
 * Starts the AOD service when a broadcast arrives, but only if the saved "AODSwitch" flag is true.
 * It picks the start call that the running API level allows.
 */
package com.fenlera.alwaysondisplay.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.fenlera.alwaysondisplay.Service.AODService;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preference = context.getSharedPreferences("AODSwitch", Context.MODE_PRIVATE);
        // The default is false, so nothing starts until the flag has been written as true.
        boolean aodSwitch = preference.getBoolean("AODSwitch", false);
        if (aodSwitch) {
            Log.d("AOD", "start service");
            Log.d("AOD", "AOD status: " + aodSwitch);
            Intent serviceIntent = new Intent(context, AODService.class);
            // From API 26, a service started from the background must use startForegroundService.
            // The service must then call startForeground soon after, or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
                Log.d("AOD", "API: " + Build.VERSION.SDK_INT);
            } else {
                context.startService(serviceIntent);
                Log.d("AOD", "API: " + Build.VERSION.SDK_INT);
            }
        }
    }
}
