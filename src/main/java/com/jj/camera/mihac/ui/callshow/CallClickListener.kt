/*
 * Marks the pending action as "call", then starts the activity's permission check on click.
 */
package com.jj.camera.mihac.ui.callshow

import com.jj.camera.mihac.util.RxUtils

class CallClickListener(private val activity: VideoListActivity) : RxUtils.OnEvent {

    override fun onEventClick() {
        activity.type = "call"
        activity.checkAndRequestPermission()
    }


}
