/*
 * Shows a full-screen clock page over the lock screen, choosing one of three layouts from the
 * "AODStyle" preference. Broadcasts keep it updated: battery level, call end, and a notification
 * posted or removed. onCreate must call setStyleLayout before any view lookup, since every
 * findViewById here reads the chosen layout. Stored flags turn on the extras: "Sensor" starts
 * SensorListner and may ask for device admin, and "Burnin" starts an endless chain of slow random
 * translations of the layout. The page closes on double tap, Home or the "call_detach" broadcast,
 * and the first two send a "finished" broadcast first.
 */
package com.fenlera.alwaysondisplay.Activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import com.fenlera.alwaysondisplay.R
import com.fenlera.alwaysondisplay.Receiver.DeviceAdminReceiver
import com.fenlera.alwaysondisplay.Service.SensorListner
import java.text.DateFormat
import java.util.Random

class AODActivity : AppCompatActivity() {

    companion object {
        private const val DEFAULT_VALUE = 500
    }

    /**
     * Handles the four actions registered in onCreate and onResume, and the when ignores any other
     * action. As an inner class it calls the activity's finish, getString and findViewById
     * directly.
     */
    private inner class StatusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "call_detach" -> finish() // 전화가 끊기면 종료
                Intent.ACTION_BATTERY_CHANGED -> { // 배터리 정보 처리
                    // A missing level extra reads as 0, and the value is shown as it comes, so
                    // level 57 becomes "<label>: 57%".
                    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0).toString()
                    val label = getString(R.string.battery)
                    val battery = findViewById<TextView>(R.id.batteryinfo)
                    battery.text = "$label: $level%"
                }
                "noti_received" -> { // 노티 빛 켜기
                    showNotificationBlink()
                }
                "noti_remove" -> { // 노티 빛 끄기
                    hideNotificationBlink()
                }
            }
        }
    }

    /**
     * Only fed through onTouchEvent, so a double tap reaches it only when no child view consumes
     * the touch.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean { // 더블 탭시 어플 종료
            Log.d("AOD", "DoubleTapOff")
            // Stops the sensor service without checking the "Sensor" preference, unlike
            // onUserLeaveHint; stopping a service that is not running has no effect.
            val serviceIntent = Intent(applicationContext, SensorListner::class.java)
            applicationContext.stopService(serviceIntent)
            sendFinishedBroadcast()
            finish()
            return true
        }
    }
    /**
     * Shared by setStyleLayout, startSensorService and both blink methods, and it can hold either
     * a style name or the "SU" mode value, so the blink methods reload it from "AODStyle" before
     * reading it.
     */
    private var selectedStyle: String? = null
    private val statusReceiver = StatusReceiver()
    /**
     * Set in onCreate before any touch can arrive, which the !! in onTouchEvent relies on.
     */
    private var gestureDetector : GestureDetectorCompat? = null
    /**
     * The burn-in move running now, cancelled in onDestroy.
     */
    private var randomMove: ObjectAnimator? = null

    private fun applyBurnInPrevention() {
        // The "Burnin" flag defaults to false, and when it is off no move starts and randomMove
        // stays null, so onDestroy has nothing to cancel.
        val BurninPref = getSharedPreferences("Burnin", AppCompatActivity.MODE_PRIVATE)
        val Burnin = BurninPref.getBoolean("Burnin", false)
        if (Burnin) { // 번인 방지 적용시
            startRandomMove()
        }
    }

    /**
     * Only acts when the "Sensor" flag is true: it starts SensorListner, then reads the "SU"
     * preference into selectedStyle, and any value other than "root", including the empty default,
     * leads to a device admin request.
     */
    private fun startSensorService() {
        val SensorPref = getSharedPreferences("Sensor", AppCompatActivity.MODE_PRIVATE) // 센서 설정값 가져오기
        val Sensor = SensorPref.getBoolean("Sensor", false)
        if (Sensor) {
            val i = Intent(this, SensorListner::class.java)
            startService(i)
            val SuPref = getSharedPreferences("SU", AppCompatActivity.MODE_PRIVATE)
            selectedStyle = SuPref.getString("SU", "")
            if (selectedStyle != "root") { // 루트모드가 아니면
                requestDeviceAdmin()
            }
        }
    }

    /**
     * Opens the system screen for granting admin to DeviceAdminReceiver only if that admin is not
     * already active, so launches after a grant skip the prompt.
     */
    private fun requestDeviceAdmin() {
        val policyManager = applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val adminComponent = ComponentName(applicationContext, DeviceAdminReceiver::class.java) // 관리자권한 요청
        if (!policyManager.isAdminActive(adminComponent)) { // 이미 등록되어있지 않다면
            val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
                putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent)
            }
            startActivityForResult(intent, 0)
        }
    }

    private fun updateDate() {
        val date = findViewById<TextView>(R.id.date)
        // Uses the MEDIUM date style in the default locale; only onCreate calls this method.
        val df = DateFormat.getDateInstance(DateFormat.MEDIUM)
        val s = df.format(System.currentTimeMillis())
        date.text = s
    }

    /**
     * An unset or unknown value falls back to activity_aod, and each layout supplies the views
     * that later lookups expect.
     */
    private fun setStyleLayout() {
        val StylePref = getSharedPreferences("AODStyle", AppCompatActivity.MODE_PRIVATE) // 스타일 설정 가져오기
        selectedStyle = StylePref.getString("AODStyle", "") // 선택된 스타일 불러오기
        when (selectedStyle) {
            "Digital" -> setContentView(R.layout.activity_aod_digital) // 디지털 스타일로 변경
            "Analog" -> setContentView(R.layout.activity_aod_analog)  // 아날로그 스타일로 변경
            else -> setContentView(R.layout.activity_aod) // 기본 스타일
        }
    }

    /**
     * Picks one of four directions with equal chance. Each move's end listener calls back here, so
     * moves chain until the activity is destroyed, each leg lasting 120000 ms (two minutes).
     */
    private fun startRandomMove() { // 랜덤으로 이동
        val rand = Random()
        // nextInt(4) returns 0 to 3, so the when covers every result.
        when (rand.nextInt(4)) {
            0 -> moveLeft()
            1 -> moveRight()
            2 -> moveUp()
            3 -> moveDown()
        }
    }

    /* 좌우상하 이동 메소드*/
    private fun moveLeft() {
        Log.d("AOD", "Left")
        // Each leg moves the whole root layout on from where the last leg left it, because ofFloat
        // with one value starts from the property's current value.
        val layout = findViewById<RelativeLayout>(R.id.layout)
        layout.measure(0, 0)
        val displayMetrics = resources.displayMetrics
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        // Example: widthPixels 1080 at density 2.75 gives about 392.7, truncated to 392 and halved
        // to 196, so the layout animates to TRANSLATION_X -196 pixels.
        val move = ((dpWidth).toInt() /2).toFloat()
        val left = ObjectAnimator.ofFloat(layout, View.TRANSLATION_X, -move)
        left.duration = 120000
        left.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                startRandomMove()
            }
        })
        left.interpolator = LinearInterpolator()
        // Stored so onDestroy can stop whichever leg is running; each new leg replaces the one
        // that just ended.
        randomMove = left
        left.start()
    }

    private fun moveRight() {
        Log.d("AOD", "Right")
        val layout = findViewById<RelativeLayout>(R.id.layout)
        layout.measure(0, 0)
        val displayMetrics = resources.displayMetrics
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        val move = ((dpWidth).toInt() /2).toFloat()
        // Same distance as moveLeft but positive, so in the example a left leg followed by a right
        // leg swings from -196 to +196, across 392 pixels in two minutes.
        val right = ObjectAnimator.ofFloat(layout, View.TRANSLATION_X, move)
        right.duration = 120000
        right.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                startRandomMove()
            }
        })
        right.interpolator = LinearInterpolator()
        randomMove = right
        right.start()
    }

    private fun moveUp() {
        Log.d("AOD", "Up")
        val layout = findViewById<RelativeLayout>(R.id.layout)
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the layout's own wanted
        // height and not the screen height.
        layout.measure(0, 0)
        val displayMetrics = resources.displayMetrics
        val dpHeight = displayMetrics.heightPixels / displayMetrics.density
        val maxMove = (dpHeight).toInt()
        // Example: heightPixels 2340 at density 3 gives 780, and with a measured height of 600 the
        // smaller value wins, so the layout animates to TRANSLATION_Y -600.
        val move = Math.min(maxMove,(layout.measuredHeight)).toFloat()
        val up = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, -move)
        up.duration = 120000
        up.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                startRandomMove()
            }
        })
        up.interpolator = LinearInterpolator()
        randomMove = up
        up.start()
    }

    private fun moveDown() {
        Log.d("AOD", "Down")
        val layout = findViewById<RelativeLayout>(R.id.layout)
        layout.measure(0, 0)
        val displayMetrics = resources.displayMetrics
        val dpHeight = displayMetrics.heightPixels / displayMetrics.density
        val maxMove = (dpHeight).toInt()
        // Same distance as moveUp but positive, so an up leg followed by a down leg spans twice
        // that range.
        val move = Math.min(maxMove,(layout.measuredHeight)).toFloat()
        val down = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, move)
        down.duration = 120000
        down.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                startRandomMove()
            }
        })
        down.interpolator = LinearInterpolator()
        randomMove = down
        down.start()
    }

    /**
     * Called from StatusReceiver on "noti_received"; the style is read again from preferences
     * because startSensorService may have left the "SU" value in selectedStyle.
     */
    private fun showNotificationBlink() {
        val stylePref = getSharedPreferences("AODStyle", AppCompatActivity.MODE_PRIVATE) // 스타일 설정값 가져오기
        selectedStyle = stylePref.getString("AODStyle", "") // 선택된 스타일 가져오기
        // Fades from opaque to clear over 1000 ms and then back, forever, so the icon completes
        // one blink every two seconds until clearAnimation stops it.
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 1000
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        val id : Int

        // The substring checks run in order, so a value containing both "Digital" and "Analog"
        // picks the digital view, while "All", empty and any other value use noti_blink.
        when {
            selectedStyle!!.contains("Digital") -> {
                val noti_blink = findViewById<ImageView>(R.id.noti_blink_digital)
                noti_blink.visibility = View.VISIBLE
                id = R.id.noti_blink_digital
            }
            selectedStyle!!.contains("Analog") -> {
                val noti_blink = findViewById<ImageView>(R.id.noti_blink_analog)
                noti_blink.visibility = View.VISIBLE
                id = R.id.noti_blink_analog
            }
            selectedStyle!!.contains("All") -> {
                val noti_blink = findViewById<ImageView>(R.id.noti_blink)
                noti_blink.visibility = View.VISIBLE
                id = R.id.noti_blink
            }
            else -> {
                val noti_blink = findViewById<ImageView>(R.id.noti_blink)
                noti_blink.visibility = View.VISIBLE
                id = R.id.noti_blink
            }
        }
        // Looks up the view again by the id chosen above to start the blink on it.
        val noti_blink : ImageView = findViewById(id)
        noti_blink.startAnimation(animation)
    }

    /**
     * Uses the same view choice as showNotificationBlink, hiding the icon with GONE and stopping
     * its blink; onCreate calls it so every layout starts with the icon hidden.
     */
    private fun hideNotificationBlink() {
        val stylePref = getSharedPreferences("AODStyle", AppCompatActivity.MODE_PRIVATE)
        selectedStyle = stylePref.getString("AODStyle", "")
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 1000
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        val id : Int
        when {
            selectedStyle!!.contains("Digital") -> {
                val noti_blink = findViewById<ImageView>(R.id.noti_blink_digital)
                noti_blink.visibility = View.GONE
                id = R.id.noti_blink_digital
            }
            selectedStyle!!.contains("Analog") -> {
                val noti_blink = findViewById<ImageView>(R.id.noti_blink_analog)
                noti_blink.visibility = View.GONE
                id = R.id.noti_blink_analog
            }
            selectedStyle!!.contains("All") -> {
                val noti_blink = findViewById<ImageView>(R.id.noti_blink)
                noti_blink.visibility = View.GONE
                id = R.id.noti_blink
            }
            else -> {
                val noti_blink = findViewById<ImageView>(R.id.noti_blink)
                noti_blink.visibility = View.GONE
                id = R.id.noti_blink
            }
        }
        val noti_blink : ImageView = findViewById(id)
        noti_blink.clearAnimation()
    }

    private fun hideActionBar() {
        val actionBar = supportActionBar
        actionBar?.hide()
    }

    /**
     * Sends an implicit "finished" broadcast with no extras, used by the double tap and Home exits
     * before they finish.
     */
    fun sendFinishedBroadcast() {
        val intent = Intent("finished")
        sendBroadcast(intent)
    }

    /**
     * Back does nothing, so the page leaves only by double tap, Home, a "call_detach" broadcast or
     * the system.
     */
    override fun onBackPressed() { // 뒤로가기 예외처리
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("AOD", "onCreate")
        // Lets the window appear over the lock screen, wake the display and keep it on while
        // shown.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        hideActionBar()
        // Hides the status and navigation bars in sticky immersive mode, where a swipe shows them
        // only briefly.
        val flags: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        window.decorView.systemUiVisibility = flags
        setStyleLayout()
        gestureDetector = GestureDetectorCompat(this, GestureListener())

        // The battery action is a sticky broadcast, so registering for it delivers the current
        // state at once and the label fills in right away.
        registerReceiver(statusReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) // 배터리 상태 변경됐을때 리시버등록
        registerReceiver(statusReceiver, IntentFilter("call_detach")) // 전화 끊겼을때 리시버 등록
        registerReceiver(statusReceiver, IntentFilter("noti_received")) // 노티 수신시 리시버 등록
        registerReceiver(statusReceiver, IntentFilter("noti_remove")) // 노티 제거시 리시버 등록
        updateDate()
        startSensorService()
        applyBurnInPrevention()
        hideNotificationBlink()
    }

    override fun onPause() {
        super.onPause()
        Log.d("AOD", "AODPause")

    }

    override fun onResume() {
        super.onResume()

        Log.d("AOD", "onResume")

        // Window flags and system UI flags are applied again each time the activity returns to the
        // foreground.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        hideActionBar()
        val flags: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.decorView.systemUiVisibility = flags
        registerReceiver(statusReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        registerReceiver(statusReceiver, IntentFilter("call_detach"))
        registerReceiver(statusReceiver, IntentFilter("noti_received"))
        registerReceiver(statusReceiver, IntentFilter("noti_remove"))
    }

    override fun onStop() {
        super.onStop()
        Log.d ("AOD","AODStop")
        // One receiver object serves all four actions, so this single call removes it from all of
        // them.
        unregisterReceiver(statusReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without its listener the cancelled move starts no next one.
        randomMove?.removeAllListeners()
        randomMove?.cancel()
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Feeds each touch no view consumed to the detector, which calls
        // GestureListener.onDoubleTap on a double tap, and the default handling still runs
        // afterwards.
        gestureDetector!!.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    /**
     * The system calls this when the user leaves by choice, such as pressing Home, but not when an
     * incoming call interrupts the activity.
     */
    override fun onUserLeaveHint() { // 홈버튼 눌렀을때 예외처리
        super.onUserLeaveHint()
        val SensorPref = getSharedPreferences("Sensor", AppCompatActivity.MODE_PRIVATE)
        val Sensor = SensorPref.getBoolean("Sensor", false)
        if (Sensor) { // 센서 설정이 켜져 있으면 센서 리스너 종료
            val i = Intent(this, SensorListner::class.java)
            stopService(i)
        }
        sendFinishedBroadcast()
        finish() // 액티비티 종료
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // On losing focus, for example when the notification shade or a system dialog opens, asks
        // the system to close those dialogs.
        if (!hasFocus) {
            val closeDialog = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            sendBroadcast(closeDialog)
        }
    }
}
