package com.fenlera.alwaysondisplay.Activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.fenlera.alwaysondisplay.R
import com.fenlera.alwaysondisplay.Service.AODService

/**
 * Settings screen. Each setting is its own SharedPreferences file with a key of the same name,
 * as AODService, AODActivity, SensorListner and the receivers read them.
 */
class MainActivity : AppCompatActivity() {

    private val styles = mapOf(
        R.id.style_default to "Default",
        R.id.style_digital to "Digital",
        R.id.style_analog to "Analog")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bindSwitch(R.id.aod_switch, "AODSwitch") { on ->
            val serviceIntent = Intent(this, AODService::class.java)
            if (!on) {
                stopService(serviceIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // started as BootReceiver does
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
        }
        bindSwitch(R.id.sensor_switch, "Sensor") {}
        bindSwitch(R.id.burnin_switch, "Burnin") {}
        bindSwitch(R.id.notification_switch, "Notification") { on ->
            // Android binds NotificationListner only once the user grants notification access.
            if (on) startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }

        val suPref = getSharedPreferences("SU", MODE_PRIVATE)
        val su = findViewById<CompoundButton>(R.id.su_switch)
        su.isChecked = suPref.getString("SU", "") == "root"
        su.setOnCheckedChangeListener { _, on ->
            suPref.edit().putString("SU", if (on) "root" else "").apply()
        }

        val stylePref = getSharedPreferences("AODStyle", MODE_PRIVATE)
        val saved = stylePref.getString("AODStyle", "")
        val group = findViewById<RadioGroup>(R.id.style_group)
        group.check(styles.entries.firstOrNull { it.value == saved }?.key ?: R.id.style_default)
        group.setOnCheckedChangeListener { _, id ->
            stylePref.edit().putString("AODStyle", styles[id]).apply()
        }
    }

    /**
     * Shows the saved boolean of [name] and saves each change before handing it to [onChange].
     */
    private fun bindSwitch(id: Int, name: String, onChange: (Boolean) -> Unit) {
        val pref = getSharedPreferences(name, MODE_PRIVATE)
        val view = findViewById<CompoundButton>(id)
        view.isChecked = pref.getBoolean(name, false)
        view.setOnCheckedChangeListener { _, on ->
            pref.edit().putBoolean(name, on).apply()
            onChange(on)
        }
    }
}
