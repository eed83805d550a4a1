/*
 * Tests of device admin consent: AODActivity is expected to ask for admin rights only with the
 * sensor on, without root and while the admin is inactive; the Helper_util launcher entry asks for
 * them and locks the screen only when granted; and the receiver must be registered with the
 * force-lock policy.
 */
package com.fenlera.alwaysondisplay

import android.app.Activity
import android.app.admin.DeviceAdminInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.fenlera.alwaysondisplay.Activity.AODActivity
import com.fenlera.alwaysondisplay.Activity.Helper_util
import com.fenlera.alwaysondisplay.Receiver.DeviceAdminReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceAdminTest {

    private val admin = ComponentName(app, DeviceAdminReceiver::class.java)

    /**
     * Builds a fresh AOD screen with the settings saved so far and takes the next activity it
     * started for a result; no such start gives false.
     */
    private fun consentAskedByAod(): Boolean {
        val aod = Robolectric.buildActivity(AODActivity::class.java).setup().get()
        val asked = shadowOf(aod).nextStartedActivityForResult ?: return false
        // Any request found must name this app's admin receiver.
        assertEquals(admin, asked.intent.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_DEVICE_ADMIN))
        return asked.intent.action == DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN
    }

    @Test
    fun aodAsksForConsentOnlyWithoutRootWhileTheAdminIsInactive() {
        save("Sensor", true)
        assertTrue(consentAskedByAod())
        // With root, no consent is expected, since SensorTest expects the root path to press power
        // through su instead of locking.
        save("SU", "root")
        assertFalse(consentAskedByAod())
        save("SU", "")
        // The shadow policy manager now reports the receiver as an active admin.
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(admin)
        assertFalse(consentAskedByAod())
    }

    @Test
    fun helperFromItsLauncherEntryLocksOnceGrantedAndClosesEitherWay() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entry = app.packageManager.queryIntentActivities(launcher, 0)
            .single { it.activityInfo.name == Helper_util::class.java.name }
        assertEquals(app.getString(R.string.helper_name), entry.loadLabel(app.packageManager))
        // Each pass builds a new helper and answers its request with one result; the screen is
        // expected to lock only for RESULT_OK, and the helper closes after either result.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            val helper = Robolectric.buildActivity(Helper_util::class.java).setup().get()
            val request = shadowOf(helper).nextStartedActivityForResult
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.action)
            shadowOf(helper).receiveResult(request.intent, result, null)
            assertEquals(result == Activity.RESULT_OK, locked())
            assertTrue(helper.isFinishing)
        }
    }

    @Test
    fun adminReceiverIsRegisteredWithForceLock() {
        // GET_META_DATA is needed so that DeviceAdminInfo can read the policy XML named in the
        // receiver's meta-data; its constructor fails if that XML cannot be read.
        val receiver = app.packageManager.getReceiverInfo(admin, PackageManager.GET_META_DATA)
        assertTrue(DeviceAdminInfo(app, receiver).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK))
        val enabled = Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.packageName)
        // single() fails if no receiver, or more than one, answers the admin-enabled action.
        assertEquals(admin.className, app.packageManager.queryBroadcastReceivers(enabled, 0).single().activityInfo.name)
    }
}
