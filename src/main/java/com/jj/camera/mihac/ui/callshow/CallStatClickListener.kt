/*
 * Reports an analytics event, then sets type "call" before the permission check that later
 * dispatches on it.
 */
package com.jj.camera.mihac.ui.callshow

import com.jj.camera.mihac.util.RxUtils
import com.umeng.analytics.MobclickAgent

class CallStatClickListener(private val activity: VideoListActivity) : RxUtils.OnEvent {
    override fun onEventClick() {
        MobclickAgent.onEvent(activity, "szldx")

        activity.type = "call"
        activity.checkAndRequestPermission()
    }
}
