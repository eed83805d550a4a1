/*
 * Tests of the always-on screen: each test saves settings with save() first, then builds
 * AODActivity with open() and checks its views, its answer to taps, keys and broadcasts, and the
 * services it stops. A setting saved after an activity was built is expected not to change that
 * activity, which the burn-in test uses to keep one screen still as a control.
 */
package com.fenlera.alwaysondisplay

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.AnalogClock
import android.widget.TextView
import com.fenlera.alwaysondisplay.Activity.AODActivity
import com.fenlera.alwaysondisplay.Service.SensorListner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.text.DateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AODActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so it must come after the
     * save() calls that the test wants it to see.
     */
    private fun open() = Robolectric.buildActivity(AODActivity::class.java).setup()

    @Test
    fun showsTodayTheBatteryAndTheSavedStyle() {
        // The expectation is that the saved "Analog" style makes the view with id clock an
        // AnalogClock, and that the date shows today in the medium format of the default locale.
        save("AODStyle", "Analog")
        val aod = open().get()
        assertTrue(aod.findViewById<View>(R.id.clock) is AnalogClock)
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date()),
            aod.findViewById<TextView>(R.id.date).text.toString())
        // The broadcast carries only EXTRA_LEVEL, with no scale, and the text is expected to show
        // 57 as it is, followed by a percent sign.
        send(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57))
        assertEquals("Battery: 57%", aod.findViewById<TextView>(R.id.batteryinfo).text.toString())
    }

    @Test
    fun burnInPreventionMovesTheLayout() {
        // Frames only as the clock moves: the moves chain for as long as the screen is open.
        ShadowChoreographer.setPaused(true)
        // Each call moves the main looper's clock 50 times by 20 ms, one second in all, running
        // whatever frame callbacks and delayed posts fall due in each step; with the choreographer
        // paused, these steps are the only frames the layout gets.
        fun frames() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        // This screen is opened before Burnin is saved, so it reads the switch as off and its
        // layout must stay at translation 0.
        val still = open().get().findViewById<View>(R.id.layout)
        save("Burnin", true)
        val aod = open()
        val moving = aod.get().findViewById<View>(R.id.layout)
        frames()
        // Movement on either axis is enough.
        assertTrue(moving.translationX != 0f || moving.translationY != 0f)
        assertTrue(still.translationX == 0f && still.translationY == 0f)
        // Once the screen is closed, the clock stops where it is.
        aod.pause().stop().destroy()
        // The position is taken right after destroy, so the next second of frames must not move
        // the layout any further.
        val x = moving.translationX
        val y = moving.translationY
        frames()
        assertTrue(moving.translationX == x && moving.translationY == y)
    }

    @Test
    fun doubleTapAndHomeStopTheSensorAndClose() {
        save("Sensor", true)
        val tapped = open().get()
        val start = SystemClock.uptimeMillis()
        // The times give two taps: 0 and 100 are ACTION_DOWN, 10 and 110 are ACTION_UP, and the
        // down time rounds each time down to its hundred, so at 110 the down time is start + 100,
        // matching the down at 100. Two taps 100 ms apart at one point are expected to close the
        // screen.
        for (time in listOf(0L, 10L, 100L, 110L)) {
            val action = if (time % 100 == 0L) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP
            val down = start + time - time % 100
            tapped.dispatchTouchEvent(MotionEvent.obtain(down, start + time, action, 50f, 50f, 0))
        }
        assertTrue(tapped.isFinishing)
        assertEquals(SensorListner::class.java.name, nextStoppedService())
        assertTrue("finished" in sent())

        // Cleared so that the next "finished" check sees only the broadcast of the Home case.
        shadowOf(app).clearBroadcastIntents()
        // userLeaving() calls the user-leave hint, as a press of Home does.
        open().userLeaving().get().let { assertTrue(it.isFinishing) }
        assertEquals(SensorListner::class.java.name, nextStoppedService())
        assertTrue("finished" in sent())

        save("Sensor", false)
        open().userLeaving().get().let { assertTrue(it.isFinishing) }
        // With the sensor off, closing the screen is expected to stop no service.
        assertNull(nextStoppedService())
    }

    @Test
    fun backStaysAndACallCloses() {
        // Also after the screen was stopped, say by the lock screen, and shown again.
        val aod = open().pause().stop().restart().resume().get()
        // A full back press, down then up, is expected to leave the screen open.
        aod.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        aod.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(aod.isFinishing)
        // call_detach is the broadcast that ReceiversTest expects a ringing call to send.
        send("call_detach")
        assertTrue(aod.isFinishing)
    }
}
