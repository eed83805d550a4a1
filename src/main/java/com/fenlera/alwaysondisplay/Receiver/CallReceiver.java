/*
 * Turns phone-state broadcasts into service control. When a call rings, it stops the sensor and
 * AOD services if their switches are on and broadcasts "call_detach". When the phone returns to
 * idle, it broadcasts "call_end" and restarts AOD if its switch is on. The off-hook state is only
 * logged.
 */
package com.fenlera.alwaysondisplay.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Objects;

import com.fenlera.alwaysondisplay.Service.AODService;
import com.fenlera.alwaysondisplay.Service.SensorListner;

public final class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing, state is null. Objects.equals then matches no branch, so
        // nothing happens.
        String state = intent.getStringExtra("state");
        if (Objects.equals(state, TelephonyManager.EXTRA_STATE_RINGING)) {
            boolean sensorSwitch = context.getSharedPreferences("Sensor", Context.MODE_PRIVATE).getBoolean("Sensor", false);
            if (sensorSwitch) {
                context.stopService(new Intent(context, SensorListner.class));
            }
            SharedPreferences preference = context.getSharedPreferences("AODSwitch", Context.MODE_PRIVATE);
            boolean aodSwitch = preference.getBoolean("AODSwitch", false);
            if (aodSwitch) {
                Log.d("AOD", "stop service from CallReceiver");
                context.stopService(new Intent(context, AODService.class));
            }
            // This broadcast is sent on every ringing event, even when neither switch is on.
            context.sendBroadcast(new Intent("call_detach"));
            Log.d("AOD", "Call detach");
        } else if (Objects.equals(state, TelephonyManager.EXTRA_STATE_IDLE)) {
            Log.d("AOD", "Call End");
            context.sendBroadcast(new Intent("call_end"));
            // Preferences are read again on each event because the receiver keeps no state between
            // broadcasts.
            boolean aodSwitch = context.getSharedPreferences("AODSwitch", Context.MODE_PRIVATE).getBoolean("AODSwitch", false);
            if (aodSwitch) {
                Log.d("AOD", "start service from CallReceiver");
                Intent serviceIntent = new Intent(context, AODService.class);
                // As in BootReceiver, API 26 and later need startForegroundService for a
                // background start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                    Log.d("AOD", "API: " + Build.VERSION.SDK_INT);
                } else {
                    context.startService(serviceIntent);
                    Log.d("AOD", "API: " + Build.VERSION.SDK_INT);
                }
            }
        } else if (Objects.equals(state, TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Log.d("AOD", "Outgoing call detach");
        }
    }
}
