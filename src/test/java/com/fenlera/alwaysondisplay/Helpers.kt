package com.fenlera.alwaysondisplay

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: Application get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Whether the screen has been locked, as DevicePolicyManager.lockNow does. */
fun locked() = app.getSystemService(KeyguardManager::class.java).isKeyguardLocked

/** Saves a setting as the app keeps it: its own preferences file, with a key of the same name. */
fun save(name: String, value: Any) {
    val editor = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
    if (value is Boolean) editor.putBoolean(name, value) else editor.putString(name, value as String)
    editor.commit()
}

fun send(intent: Intent) {
    app.sendBroadcast(intent)
    idle()
}

fun send(action: String) = send(Intent(action))

/** The actions of every broadcast sent so far. */
fun sent(): List<String?> = shadowOf(app).broadcastIntents.map { it.action }

fun nextStartedActivity(): String? = shadowOf(app).nextStartedActivity?.component?.className

fun nextStartedService(): String? = shadowOf(app).nextStartedService?.component?.className

fun nextStoppedService(): String? = shadowOf(app).nextStoppedService?.component?.className

/** The texts shown on the activity's screen, in view order. */
fun texts(activity: Activity): List<String> {
    idle()
    val found = ArrayList<String>()
    fun walk(view: View) {
        if (view.isShown && view is TextView) found.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(activity.window.decorView)
    return found
}

/** Clicks the shown view whose text is [text], as the user would. */
fun click(activity: Activity, text: String) {
    val views = ArrayList<View>()
    activity.window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
    views.single { it.isShown && (it as TextView).text == text }.performClick()
    idle()
}
