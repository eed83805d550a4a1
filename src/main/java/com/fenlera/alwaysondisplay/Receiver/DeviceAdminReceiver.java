/*
 * Device-admin receiver. Each callback runs the base implementation and then logs its own name
 * under one tag. It takes no other action.
 */
package com.fenlera.alwaysondisplay.Receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
    /**
     * One tag shared by all the callbacks below, so their log lines can be filtered together.
     */
    private static String TAG = "DeviceAdminReceiver";

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        Log.d(TAG, "onEnabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        Log.d(TAG, "onDisabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        Log.d(TAG, "onPasswordChanged");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        super.onPasswordFailed(context, intent);
        Log.d(TAG, "onPasswordFailed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        super.onPasswordSucceeded(context, intent);
        Log.d(TAG, "onPasswordSucceeded");
    }
}
