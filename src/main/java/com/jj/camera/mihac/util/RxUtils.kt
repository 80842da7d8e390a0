package com.jj.camera.mihac.util

import android.os.SystemClock
import android.view.View

object RxUtils {
    private const val INTERVAL = 1000L

    fun interface OnEvent {
        fun onEventClick()
    }

    /**
     * A second tap on the same view within a second of the last accepted one is ignored.
     */
    fun doubleClick(view: View, onEvent: OnEvent) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            if (last == 0L || now - last >= INTERVAL) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}
