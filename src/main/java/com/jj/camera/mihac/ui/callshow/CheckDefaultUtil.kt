package com.jj.camera.mihac.ui.callshow

import android.content.Context
import android.telecom.TelecomManager

object CheckDefaultUtil {
    /** Whether this app is the default phone app, which alone may show the call screen. */
    fun isDefaultPhoneCallApp(context: Context): Boolean =
        (context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager).defaultDialerPackage == context.packageName
}
