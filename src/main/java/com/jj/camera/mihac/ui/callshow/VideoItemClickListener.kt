/*
 * Handles a tap on a video item by checking connectivity, then handing work to ActionGuard.execute
 * that logs an event, stores a flag and refreshes the activity status.
 */
package com.jj.camera.mihac.ui.callshow

import android.widget.Toast
import com.jj.camera.mihac.util.MmkvUtil
import com.jj.camera.mihac.util.RxUtils
import com.jj.camera.mihac.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import guard.ActionGuard

class VideoItemClickListener(private val activity: VideoListActivity) : RxUtils.OnEvent {

    override fun onEventClick() {
        if (!isInternetAvailable()) {
            Toast.makeText(activity, "网络连接异常！",Toast.LENGTH_LONG).show()
            // Offline taps stop here, so no event is logged and no flag is stored.
            return
        }

        ActionGuard.execute(activity) {
            MobclickAgent.onEvent(activity, "yl")
            MmkvUtil.set("VideoClick",true)
            activity.initStatus()
        }
    }


}
