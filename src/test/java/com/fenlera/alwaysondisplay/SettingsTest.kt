/*
 * Tests of the settings screen: its switches and style buttons are clicked by label, then checked
 * against the preferences file of each setting, the services it starts or stops and the clock the
 * AOD screen then shows.
 */
package com.fenlera.alwaysondisplay

import android.content.Context
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextClock
import com.fenlera.alwaysondisplay.Activity.AODActivity
import com.fenlera.alwaysondisplay.Activity.MainActivity
import com.fenlera.alwaysondisplay.Service.AODService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun settings() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * An unsaved flag reads false.
     */
    private fun flag(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(name, false)

    /**
     * An unsaved text reads null, which tells it apart from a saved "".
     */
    private fun text(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null)

    @Test
    fun aodSwitchRunsTheServiceAndTheStyleChoosesTheAodLayout() {
        val main = settings()
        click(main, app.getString(R.string.aod_switch))
        assertTrue(flag("AODSwitch"))
        // Turning the switch on is expected to start AODService, and turning it off to stop it.
        assertEquals(AODService::class.java.name, nextStartedService())
        click(main, app.getString(R.string.aod_switch))
        assertFalse(flag("AODSwitch"))
        assertEquals(AODService::class.java.name, nextStoppedService())

        click(main, app.getString(R.string.style_digital))
        assertEquals("Digital", text("AODStyle"))
        val aod = Robolectric.buildActivity(AODActivity::class.java).setup().get()
        // The Digital style is expected to make the clock a TextClock.
        assertTrue(aod.findViewById<View>(R.id.clock) is TextClock)
    }

    @Test
    fun switchesShowTheSavedSettingsAndSaveChanges() {
        save("Sensor", true)
        save("SU", "root")
        save("AODStyle", "Analog")
        val main = settings()
        fun checked(id: Int) = main.findViewById<CompoundButton>(id).isChecked
        // Saved values must show on the switches; the three settings not saved must show as off.
        assertTrue(checked(R.id.sensor_switch) && checked(R.id.su_switch) && checked(R.id.style_analog))
        assertFalse(checked(R.id.aod_switch) || checked(R.id.burnin_switch) || checked(R.id.notification_switch))

        click(main, app.getString(R.string.sensor_switch))
        click(main, app.getString(R.string.su_switch))
        click(main, app.getString(R.string.burnin_switch))
        assertFalse(flag("Sensor"))
        // Turning su off saves an empty string; the setting is not removed.
        assertEquals("", text("SU"))
        assertTrue(flag("Burnin"))
        click(main, app.getString(R.string.su_switch))
        assertEquals("root", text("SU"))

        click(main, app.getString(R.string.notification_switch))
        assertTrue(flag("Notification"))
        // Turning notifications on also opens the system's notification access screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }
}
