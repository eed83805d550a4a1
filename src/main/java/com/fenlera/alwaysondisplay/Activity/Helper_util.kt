/*
 * Asks the user to grant device admin to DeviceAdminReceiver as soon as it opens. On approval it
 * locks the screen through DevicePolicyManager.lockNow, on refusal it shows a short toast, and it
 * closes in both cases. onCreate must set policyManager before the request, since the result
 * handler dereferences it.
 */
package com.fenlera.alwaysondisplay.Activity

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.fenlera.alwaysondisplay.R
import com.fenlera.alwaysondisplay.Receiver.DeviceAdminReceiver

class Helper_util : Activity() {

    companion object {
        private var TAG = "Helper_utl"
        private var REQUEST_CODE = 551
    }

    private var policyManager: DevicePolicyManager? = null
    private var adminComponent: ComponentName? = null

    /**
     * Only request 551 is handled here, and other codes go to the default handling. RESULT_OK
     * means admin was granted, so lockNow can switch the screen off at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Administration enabled!")
                    policyManager!!.lockNow()
                } else {
                    Log.d(TAG, "Administration enable FAILED!")
                    Toast.makeText(this, "관리자권한을 주지 않았습니다", Toast.LENGTH_SHORT).show()
                }
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_helper_util)

        policyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        adminComponent = ComponentName(this, DeviceAdminReceiver::class.java)

        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent)
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "I need Permission!")
        startActivityForResult(intent, REQUEST_CODE)
    }
}
