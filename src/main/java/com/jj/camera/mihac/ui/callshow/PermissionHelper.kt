package com.jj.camera.mihac.ui.callshow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.jj.camera.mihac.util.AppHelper

object PermissionHelper {
    /**
     * Runs the block when the app may write the system settings; otherwise it opens the screen
     * that grants it, and the user taps again once back.
     */
    fun runWithWriteSettings(activity: Activity, block: () -> Unit) {
        if (Settings.System.canWrite(activity)) {
            block()
        } else {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivity(intent)
        }
    }

    /** Hands the app's API key to the block, as the feed gets it. */
    fun loadList(block: (String) -> Unit) = AppHelper.fetchSubKey(block)
}
