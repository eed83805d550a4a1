package com.fenlera.alwaysondisplay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The texts shown on the activity's screen, in view order. */
fun texts(activity: Activity): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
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
    shadowOf(Looper.getMainLooper()).idle()
}
