/*
 * Small helpers: run a block only while an activity is usable, build an explicit Intent, and pass
 * the app's api_key string resource to a callback.
 */
package com.jj.camera.mihac.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.jj.camera.mihac.App
import com.jj.camera.mihac.R
import guard.ActionGuard

object AppHelper {
    fun runWhenReady(activity: Activity, block: () -> Unit) {
        // The block runs at once and only if the activity is neither finishing nor destroyed;
        // otherwise it is dropped without any notice.
        ActionGuard.execute(activity, block)
    }

    fun intent(context: Context, cls: Class<*>): Intent = Intent(context, cls)

    /**
     * Hands the app's API key to the block.
     */
    fun fetchSubKey(block: (String) -> Unit) {
        // Reads the string resource through App.instance and calls the block at once, on the
        // caller's thread.
        block(App.instance.getString(R.string.api_key))
    }
}
