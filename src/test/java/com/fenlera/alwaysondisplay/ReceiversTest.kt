/*
 * Tests of the boot and phone-state receivers: boot is expected to start AODService only with the
 * switch on, and call states to stop and start the services and send call_detach and call_end to
 * the screens.
 */
package com.fenlera.alwaysondisplay

import android.content.Intent
import android.telephony.TelephonyManager
import com.fenlera.alwaysondisplay.Activity.AODActivity
import com.fenlera.alwaysondisplay.Service.AODService
import com.fenlera.alwaysondisplay.Service.SensorListner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {

    /**
     * Sends the phone-state broadcast with the given state and runs the main looper, so the
     * receiver has handled it when this returns.
     */
    private fun call(state: String) =
        send(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))

    @Test
    fun bootStartsTheAodOnlyWhenItIsOn() {
        // AODSwitch is unsaved and so off: boot starts nothing.
        send(Intent.ACTION_BOOT_COMPLETED)
        assertNull(nextStartedService())
        save("AODSwitch", true)
        send(Intent.ACTION_BOOT_COMPLETED)
        assertEquals(AODService::class.java.name, nextStartedService())
    }

    @Test
    fun ringingStopsTheAodAndIdleStartsItAgain() {
        save("AODSwitch", true)
        save("Sensor", true)
        val aod = Robolectric.buildActivity(AODActivity::class.java).setup().get()
        // Clears the services started while the screen opened, so the checks below see only what
        // the call starts.
        shadowOf(app).clearStartedServices()
        call(TelephonyManager.EXTRA_STATE_RINGING)
        // Ringing is expected to stop SensorListner first, then AODService, and to close the
        // screen.
        assertEquals(SensorListner::class.java.name, nextStoppedService())
        assertEquals(AODService::class.java.name, nextStoppedService())
        assertTrue(aod.isFinishing)
        // Picking up is expected to change nothing.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertNull(nextStartedService())
        assertNull(nextStoppedService())
        // When the call ends, call_end is expected and AODService is started again.
        call(TelephonyManager.EXTRA_STATE_IDLE)
        assertTrue("call_end" in sent())
        assertEquals(AODService::class.java.name, nextStartedService())
    }

    @Test
    fun callsWithTheSwitchesOffOnlyTellTheScreens() {
        // With no switch saved, only the two broadcasts are expected.
        call(TelephonyManager.EXTRA_STATE_RINGING)
        call(TelephonyManager.EXTRA_STATE_IDLE)
        assertNull(nextStoppedService())
        assertNull(nextStartedService())
        assertTrue(sent().containsAll(listOf("call_detach", "call_end")))
    }
}
