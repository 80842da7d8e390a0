/*
 * Logs debug and error messages under the one tag mihac.
 */
package com.jj.camera.mihac.util

import android.util.Log

object LogUtils {
    private const val TAG = "mihac"

    fun d(msg: String?) {
        // Log rejects a null message, so null is written as the text null.
        Log.d(TAG, msg ?: "null")
    }

    fun e(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }
}
