package com.jj.camera.mihac.util

import android.app.Activity
import android.content.Context
import android.view.View

object StatusBarUtil {
    /**
     * Pads the top bar by the status bar's height, so it sits below the status bar.
     */
    fun setPaddingSmart(context: Context, view: View?) {
        if (view == null) return
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /**
     * Dark status bar icons on a light bar, light icons otherwise.
     */
    fun darkMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
