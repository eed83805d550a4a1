/*
 * Tests of AODService: its foreground notification, and whether a screen-off broadcast opens
 * AODActivity as the finish_activity, restart and finished broadcasts change its state. The last
 * two tests only create the service, so they expect create() alone to be enough for it to answer
 * broadcasts.
 */
package com.fenlera.alwaysondisplay

import android.app.Notification
import android.content.Intent
import com.fenlera.alwaysondisplay.Activity.AODActivity
import com.fenlera.alwaysondisplay.Activity.MainActivity
import com.fenlera.alwaysondisplay.Service.AODService
import com.fenlera.alwaysondisplay.Service.SensorListner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AODServiceTest {

    @Test
    fun foregroundNotificationOpensSettings() {
        // The service is both created and started, with flags 0 and start id 1, so that it posts
        // its foreground notification.
        val service = Robolectric.buildService(AODService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.aodon), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the notification is expected to open the settings screen.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun screenOffOpensTheAodUnlessTheSensorClosedIt() {
        save("AODSwitch", true)
        save("Sensor", true)
        Robolectric.buildService(AODService::class.java).create()
        send(Intent.ACTION_SCREEN_OFF)
        assertEquals(AODActivity::class.java.name, nextStartedActivity())
        // After finish_activity, a screen-off is expected to open nothing, since the sensor closed
        // the screen.
        send("finish_activity")
        send(Intent.ACTION_SCREEN_OFF)
        assertNull(nextStartedActivity())
        // restart is expected to open the screen at once, with no screen-off needed.
        send("restart")
        assertEquals(AODActivity::class.java.name, nextStartedActivity())
        send("finish_activity")
        // finished is expected to stop SensorListner and clear the closed state, so the next
        // screen-off opens the screen again.
        send("finished")
        assertEquals(SensorListner::class.java.name, nextStoppedService())
        send(Intent.ACTION_SCREEN_OFF)
        assertEquals(AODActivity::class.java.name, nextStartedActivity())
    }

    @Test
    fun nothingHappensWhileTheAodIsOff() {
        // AODSwitch is never saved here, so it reads as off.
        save("Sensor", true)
        Robolectric.buildService(AODService::class.java).create()
        send(Intent.ACTION_SCREEN_OFF)
        send("finished")
        assertNull(nextStartedActivity())
        assertNull(nextStoppedService())
    }
}
