/*
 * Tests of the intro: it is opened through the launch intent, as the launcher would open it, then
 * its buttons are clicked by their text to check each slide's texts, the phone-state permission
 * request and where Done and Skip lead.
 */
package com.fenlera.alwaysondisplay

import com.fenlera.alwaysondisplay.Activity.IntroActivity
import com.fenlera.alwaysondisplay.Activity.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroTest {

    private fun launch(): IntroActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The app's launcher entry must be IntroActivity.
        assertEquals(IntroActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get()
    }

    /**
     * Passes when both strings are among the shown texts, in any order.
     */
    private fun shows(intro: IntroActivity, title: Int, description: Int) =
        assertTrue(texts(intro).containsAll(listOf(app.getString(title), app.getString(description))))

    @Test
    fun slidesAskForPhoneStateOnTheThirdAndDoneOpensSettings() {
        val intro = launch()
        shows(intro, R.string.welcome, R.string.thankyou)
        click(intro, "Next")
        shows(intro, R.string.how_to_finish, R.string.touch_anywhere_twice)
        // Nothing is asked before the third slide.
        assertNull(shadowOf(intro).lastRequestedPermission)
        click(intro, "Next")
        shows(intro, R.string.need_permissions_title, R.string.need_permissions_desc)
        // Reaching the third slide is expected to ask for exactly this one permission.
        assertArrayEquals(arrayOf("android.permission.READ_PHONE_STATE"),
            shadowOf(intro).lastRequestedPermission.requestedPermissions)
        // The button reads Done here, so the third slide is expected to be the last.
        click(intro, "Done")
        assertEquals(MainActivity::class.java.name, nextStartedActivity())
        assertTrue(intro.isFinishing)
    }

    @Test
    fun skipOnlyClosesTheIntro() {
        val intro = launch()
        click(intro, "Skip")
        assertTrue(intro.isFinishing)
        // Skip is expected to close the intro without opening the settings screen.
        assertNull(nextStartedActivity())
    }
}
