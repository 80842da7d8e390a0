package com.jj.camera.mihac.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.jj.camera.mihac.App
import guard.ActionGuard

/**
 * True when the app's active network is connected.
 */
fun isInternetAvailable(): Boolean {
    val manager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

/**
 * Runs the block on the activity while it is usable.
 */
fun withActivity(activity: Activity, block: Activity.() -> Unit) {
    ActionGuard.execute(activity) { activity.block() }
}
