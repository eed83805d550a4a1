/*
 * Watches the proximity sensor and turns a covered sensor into a screen lock and an uncovered one
 * into a reopening of the AOD activity, by broadcasting finish_activity or restart to the receiver
 * in AODService. Locking uses a root shell power key press when the SU preference is "root", and
 * DevicePolicyManager.lockNow otherwise. The listener is registered in onStartCommand and
 * unregistered in onDestroy.
 */
package com.fenlera.alwaysondisplay.Service

import android.app.Service
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import android.util.Log

import java.io.DataOutputStream
import java.io.IOException

class SensorListner : Service(), SensorEventListener {

    /**
     * Set in onStartCommand and read by onDestroy to unregister this listener.
     */
    private var sensorManager: SensorManager? = null

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onDestroy() {
        sensorManager!!.unregisterListener(this)
        Log.d("AOD", "SensorListner Stop")
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent) {
        Log.d("AOD","SensorChange")
        // values[0] holds the proximity distance; exactly 0 counts as covered and any other
        // reading, such as 5.0, counts as uncovered and sends restart.
        if (event.values[0] == 0f) {
            Log.d("SensorListner", "Sensor Detected")
            // Sent before the screen goes off so AODService sets closedBySensor to 1 and skips the
            // coming screen-off.
            sendBroadcast(Intent("finish_activity"))
            if(getSharedPreferences("SU", Context.MODE_PRIVATE).getString("SU", "") == "root") {
                // With root, turn the screen off by sending a power key event through a su shell
                // on a thread of its own, since su may wait for its grant prompt
                Thread {
                    try {
                        // The commands go to su's standard input; the trailing exit ends the shell
                        // so that waitFor can return.
                        val process = Runtime.getRuntime().exec("su")
                        val os = DataOutputStream(process.outputStream)
                        os.writeBytes("input keyevent KEYCODE_POWER\n")
                        os.flush()
                        os.writeBytes("exit\n")
                        os.flush()
                        process.errorStream.close()
                        process.inputStream.close()
                        process.outputStream.close()
                        process.waitFor()
                    } catch(e: InterruptedException) {
                        e.printStackTrace()
                    } catch(e: IOException) {
                        e.printStackTrace()
                    }
                }.start()
            } else {
                // lockNow works only while the app is an active device administrator.
                val policy = applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                policy.lockNow()
            }
        } else {
            Log.d("SensorListner", "Sensor Not detach")
            val intent = Intent("restart")
            // Any non-zero reading reopens the AOD activity and clears closedBySensor.
            sendBroadcast(intent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("AOD", "SensorListner Start")
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (sensorManager != null) {
            // getDefaultSensor returns null on a device without a proximity sensor.
            val sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            sensorManager!!.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }
        // After being killed the service is recreated and this runs again, registering the
        // listener anew.
        return START_STICKY
    }

}
