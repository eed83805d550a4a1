/*
 * Keeps a foreground service running that opens AODActivity whenever the screen turns off, unless
 * the proximity sensor closed it. One inner receiver handles screen-off and three custom actions
 * and keeps a flag across them. SensorListner sends finish_activity to set the flag so the next
 * screen-off is skipped, and restart to reopen the activity and clear it. finished stops
 * SensorListner when the Sensor preference is on and clears the flag. Every action is ignored
 * unless the AODSwitch preference is true, and onStartCommand posts the low-priority notification
 * that startForeground needs.
 */
package com.fenlera.alwaysondisplay.Service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.fenlera.alwaysondisplay.Activity.AODActivity
import com.fenlera.alwaysondisplay.Activity.MainActivity
import com.fenlera.alwaysondisplay.R

class AODService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * A single receiver instance serves all four actions, so closedBySensor lives as long as the
     * service and is shared between them.
     */
    private val screenReceiver = AodStateReceiver()

    override fun onCreate() {
        super.onCreate()
        Log.d("AOD","Service Start")
        // Registered at runtime because ACTION_SCREEN_OFF is not delivered to receivers declared
        // in the manifest; registering in onCreate rather than onStartCommand keeps repeated start
        // requests from adding registrations.
        registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        registerReceiver(screenReceiver, IntentFilter("restart"))
        registerReceiver(screenReceiver, IntentFilter("finished"))
        registerReceiver(screenReceiver, IntentFilter("finish_activity"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this no screen-off or custom broadcast reaches the receiver, so the flag is lost
        // with the service.
        unregisterReceiver(screenReceiver)
        Log.d("AOD","Service Dead")
    }

    private inner class AodStateReceiver : BroadcastReceiver() {
        // 1 while the AOD activity was closed by the proximity sensor, so screen-off does not reopen it
        private var closedBySensor: Int = 0
        override fun onReceive(context: Context, intent: Intent) {
            // Read on every broadcast, so changing AODSwitch takes effect without restarting the
            // service.
            val sp = context.getSharedPreferences("AODSwitch", Context.MODE_PRIVATE)
            // While the AODSwitch preference is false, every action is ignored and
            // closedBySensor keeps its value.
            if(sp.getBoolean("AODSwitch",false)) {
                Log.d("AOD", "Num: $closedBySensor")
                if (intent.action == Intent.ACTION_SCREEN_OFF) {
                    // Screen-off from the proximity lock would otherwise reopen the AOD activity
                    // straight away; closedBySensor is 1 only after finish_activity and returns
                    // to 0 on restart or finished.
                    if (closedBySensor == 0) {
                        Log.d("AOD", "Turn it on")
                        val start = Intent(context, AODActivity::class.java)
                        // NEW_TASK is required because the receiver's context is not an activity.
                        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(start)
                    }
                } else if (intent.action == "restart") {
                    Log.d("AOD", "Restart")
                    // Unlike screen-off, restart launches the activity whatever closedBySensor
                    // holds, so uncovering the sensor always reopens it.
                    val start = Intent(context, AODActivity::class.java)
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(start)
                    closedBySensor = 0
                } else if (intent.action == "finished") {
                    // Uses the service's own preferences; SensorListner is stopped only when
                    // Sensor is true, but closedBySensor is cleared either way.
                    val sensorPref = getSharedPreferences("Sensor", Context.MODE_PRIVATE)
                    if (sensorPref.getBoolean("Sensor", false)) {
                        val stop = Intent(applicationContext, SensorListner::class.java)
                        applicationContext.stopService(stop)
                    }
                    Log.d("AOD", "finished")
                    closedBySensor = 0
                } else if (intent.action == "finish_activity") {
                    closedBySensor = 1
                }
                Log.d("AOD", "Num: $closedBySensor")
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT makes a later call with
        // request code 0 update the existing PendingIntent instead of creating another.
        val contentIntent = PendingIntent.getActivity(
            this, 0,
            Intent(applicationContext, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT
        )

        val appName: CharSequence = getText(R.string.app_name)
        val description: CharSequence = getText(R.string.aodon)
        // Used for the channel created below too, or the notification has no channel on Android O
        // and later.
        val NOTIFICATION_CHANNEL_ID = "1000"

        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.setWhen(System.currentTimeMillis())
        builder.setContentTitle(appName)
        builder.setContentText(description)
        builder.setOngoing(false)
        // PRIORITY_MIN governs only before Android O; from O on, the channel's IMPORTANCE_LOW set
        // below decides how the notification shows.
        builder.priority = Notification.PRIORITY_MIN
        builder.setContentIntent(contentIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, appName,
                NotificationManager.IMPORTANCE_LOW
            )
            mChannel.description = description.toString()
            mChannel.enableLights(false)
            mChannel.enableVibration(false)
            mChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(mChannel)
        }

        // Runs on every start command; because the id stays 1000, each call replaces the same
        // notification instead of adding one.
        startForeground(1000, builder.build())

        // The system recreates the service after killing it and calls this again with a null
        // intent, which the code never reads.
        return START_STICKY
    }
}
