package com.fenlera.alwaysondisplay

/**
 * Resource ids looked up by name from code that picks a view per AOD style.
 */
object AppResources {
    object ViewIds {
        val noti_blink = R.id.noti_blink
        val noti_blink_digital = R.id.noti_blink_digital
        val noti_blink_analog = R.id.noti_blink_analog
    }
}
