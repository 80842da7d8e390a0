/*
 * Result callback that proceeds to toSetRingOrCall() on close; onSuccess does nothing.
 */
package com.jj.camera.mihac.ui.callshow

import com.gzh.luck.listener.YResultCallBack

class SetCallResultCallback(private val activity: VideoListActivity) : YResultCallBack() {
    override fun onSuccess() {
    }

    override fun onClose() {
        activity.toSetRingOrCall()
    }
}
