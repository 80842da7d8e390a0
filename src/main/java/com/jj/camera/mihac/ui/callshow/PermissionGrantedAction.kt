/*
 * Runs after permissions are granted and picks the next step from the type field that a click
 * listener set earlier.
 */
package com.jj.camera.mihac.ui.callshow

import android.content.Intent

/**
 * 权限授予后的操作：根据 type 分发——call/ring/download 走 downloadVideo()，video 跳转本地视频列表。
 */
class PermissionGrantedAction(private val activity: VideoListActivity) : (() -> Unit) {
    override fun invoke() {
        // A type not listed here matches no branch, and nothing happens.
        when (activity.type) {
            "call", "ring", "download" -> {
                activity.downloadVideo()
            }

            "video" -> {
                val intent = Intent(activity, LocalVideoListActivity::class.java)
                activity.startActivityForResult(intent, activity.REQUEST_CODE_GENERAL_LOCAL_SET_SUCCESS)
            }
        }
    }
}
