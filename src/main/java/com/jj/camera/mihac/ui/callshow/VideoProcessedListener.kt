/*
 * Receives the video processing result; only true proceeds to toSetCall(), and a null result
 * throws at the !! before either branch.
 */
package com.jj.camera.mihac.ui.callshow

import android.widget.Toast

/**
 * 视频处理完成回调：成功则 toSetCall()，失败则显示 Toast。
 */
class VideoProcessedListener(private val activity: VideoListActivity) : Mp4Separater.Listener {
    override fun onResult(success: Boolean?) {
        if (success!!) {
            activity.toSetCall()
        } else {
            Toast.makeText(activity, "视频处理失败！", Toast.LENGTH_LONG).show()
        }
    }
}
