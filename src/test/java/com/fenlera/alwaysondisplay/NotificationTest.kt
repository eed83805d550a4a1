/*
 * Tests of NotificationListner: its callbacks are called directly with built notifications,
 * checking that another app's notification shows the blink view of the saved style while an AOD
 * screen is open, and that own, ongoing, no-clear or switched-off notifications send no broadcast
 * at all.
 */
package com.fenlera.alwaysondisplay

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import com.fenlera.alwaysondisplay.Activity.AODActivity
import com.fenlera.alwaysondisplay.Service.NotificationListner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    /**
     * setupService creates the listener; JUnit makes a new test object, and so a new listener, for
     * each test.
     */
    private val listener = Robolectric.setupService(NotificationListner::class.java)

    /**
     * Package and op package are the same name, with id 1, no tag, uid 0, pid 0, no group key and
     * post time 0; only the package and the flags change between calls.
     */
    private fun posted(packageName: String, flags: Int = 0) =
        StatusBarNotification(packageName, packageName, 1, null, 0, 0, Notification().also { it.flags = flags },
            Process.myUserHandle(), null, 0L)

    @Test
    fun anotherAppsNotificationBlinksTheViewOfTheStyleUntilRemoved() {
        save("Notification", true)
        for ((style, id) in listOf("Default" to R.id.noti_blink, "Digital" to R.id.noti_blink_digital,
                "Analog" to R.id.noti_blink_analog)) {
            save("AODStyle", style)
            // One screen per style, destroyed at the end of the pass so that only one AOD screen
            // is open when the next style is tested.
            val aod = Robolectric.buildActivity(AODActivity::class.java).setup()
            val blink = aod.get().findViewById<View>(id)
            // The blink view is hidden until a notification arrives and is expected to hide again
            // once it is removed.
            assertEquals(View.GONE, blink.visibility)
            listener.onNotificationPosted(posted("com.example.mail"))
            idle()
            assertEquals(View.VISIBLE, blink.visibility)
            listener.onNotificationRemoved(posted("com.example.mail"))
            idle()
            assertEquals(View.GONE, blink.visibility)
            aod.pause().stop().destroy()
        }
    }

    @Test
    fun ownOngoingAndSwitchedOffNotificationsSendNothing() {
        save("Notification", true)
        listener.onNotificationPosted(posted(app.packageName))
        // The ongoing and no-clear flags are tried separately, and each alone is expected to be
        // ignored.
        listener.onNotificationPosted(posted("com.example.music", Notification.FLAG_ONGOING_EVENT))
        listener.onNotificationPosted(posted("com.example.music", Notification.FLAG_NO_CLEAR))
        save("Notification", false)
        listener.onNotificationPosted(posted("com.example.mail"))
        listener.onNotificationRemoved(posted("com.example.mail"))
        // sent() lists every broadcast of this test, so none of the five callbacks may have
        // broadcast anything.
        assertTrue(sent().isEmpty())
    }
}
