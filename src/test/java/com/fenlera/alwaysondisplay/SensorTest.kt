/*
 * Tests of SensorListner: proximity events are fed through the shadow SensorManager; without root
 * a covered sensor is expected to lock the screen, and with root to run su, whose output is read
 * from the file named by the SU_LOG variable.
 */
package com.fenlera.alwaysondisplay

import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import com.fenlera.alwaysondisplay.Activity.AODActivity
import com.fenlera.alwaysondisplay.Service.AODService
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.io.File
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class SensorTest {

    private val sensorManager = app.getSystemService(SensorManager::class.java)
    private val proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
    /**
     * File throws a NullPointerException when SU_LOG is unset, so no test of this class can run
     * without it.
     */
    private val suLog = File(System.getenv("SU_LOG"))

    /** Opens the AOD screen with the sensor on and runs the SensorListner it starts. */
    private fun openWithSensor(su: String) {
        // Both settings are saved before the screen is built, as the screen reads them when it
        // opens.
        save("Sensor", true)
        save("SU", su)
        // The sensor is added before the activity starts the listener, so that the listener can
        // find a proximity sensor.
        shadowOf(sensorManager).addSensor(proximity)
        Robolectric.buildActivity(AODActivity::class.java).setup()
        // The intent AODActivity used is passed on, so the service starts as it would on a device.
        val started = shadowOf(app).nextStartedService
        assertEquals(SensorListner::class.java.name, started.component!!.className)
        Robolectric.buildService(SensorListner::class.java, started).create().startCommand(0, 1)
        // Clearing the starts and the old log lets the tests see only what follows.
        shadowOf(app).clearNextStartedActivities()
        suLog.delete()
    }

    private fun proximity(distance: Float) {
        // The first value is the distance; 0 is covered and 5 uncovered.
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(proximity).setValues(floatArrayOf(distance)).build())
        idle()
    }

    @Test
    fun coveredLocksTheScreenAndUncoveredReopensTheAod() {
        save("AODSwitch", true)
        Robolectric.buildService(AODService::class.java).create()
        openWithSensor("")
        proximity(0f)
        assertTrue(locked())
        assertFalse(suLog.exists())
        // Once the sensor has closed the screen, a screen-off is expected to open nothing.
        send(Intent.ACTION_SCREEN_OFF)
        assertNull(nextStartedActivity())
        proximity(5f)
        // Uncovering is expected to open the screen again.
        assertEquals(AODActivity::class.java.name, nextStartedActivity())
    }

    @Test
    fun restartedWithoutAnIntentStillListens() {
        // After the system kills the sticky service, it starts it again with no intent.
        shadowOf(sensorManager).addSensor(proximity)
        // onStartCommand is called directly with a null intent, as the system does when it
        // restarts a sticky service.
        val service: Service = Robolectric.buildService(SensorListner::class.java).create().get()
        service.onStartCommand(null, 0, 1)
        proximity(0f)
        assertTrue(locked())
    }

    @Test
    fun rootPressesPowerThroughSu() {
        openWithSensor("root")
        // su cannot finish until the log is read two seconds on, as when it waits on its grant
        // prompt: the sensor callback must not wait for it.
        ProcessBuilder("mkfifo", suLog.path).start().waitFor()
        // A FIFO blocks its writer until a reader opens it, so su is held for two seconds, until
        // this reader starts.
        val log = CompletableFuture.supplyAsync { Thread.sleep(2000); suLog.readLines() }
        val start = System.nanoTime()
        proximity(0f)
        // The sensor callback must return in under one second, that is 1_000_000_000 ns, while su
        // is still held.
        assertTrue(System.nanoTime() - start < 1_000_000_000L)
        assertTrue("finish_activity" in sent())
        assertEquals(listOf("KEYCODE_POWER"), log.get())
        // The root path is expected to close the screen with finish_activity and press power,
        // without locking through the policy manager.
        assertFalse(locked())
    }
}
