/*
 * Shows short or long toasts through the application context.
 */
package com.jj.camera.mihac.util

import android.widget.Toast
import com.jj.camera.mihac.App

object ToastUtils {
    fun showShort(msg: String?) {
        // The application context lets the toast show even after the calling screen has closed.
        Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLong(msg: String?) {
        Toast.makeText(App.instance, msg, Toast.LENGTH_LONG).show()
    }
}
