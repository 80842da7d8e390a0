/*
 * Click handler that sets type to "call" before the permission check, which reads it afterward.
 */
package com.jj.camera.mihac.ui.callshow

import com.jj.camera.mihac.util.RxUtils

class CallOnlyClickListener(private val activity: VideoListActivity) : RxUtils.OnEvent {
    override fun onEventClick() {
        activity.type = "call"
        activity.checkAndRequestPermission()
    }
}
