/*
 * Behaves the same as PermissionDialog1Listener. On confirm, an i of 1 repeats
 * checkAndRequestPermission1 with the stored type and isShowVideo, and every other value of i goes
 * to PermissionUtil.GoToSetting.
 */
package com.jj.camera.mihac.ui.camera

import com.jj.camera.mihac.dialog.MHPermissionsTipDialog
import com.jj.camera.mihac.util.PermissionUtil

/**
 * @brief 权限对话框监听器
 * @details 线程:主线程；引导前往系统设置或重试申请权限
 */
class PermissionDialog2Listener(
    private val i: Int,
    private val fragment: MHHomeCameraFragment,
    private val type: Int,
    private val isShowVideo: Boolean
) : MHPermissionsTipDialog.OnSelectQuitListener {
    override fun sure() {
        if (i == 1) {
            fragment.checkAndRequestPermission1(type,isShowVideo)
        } else {
            PermissionUtil.GoToSetting(fragment.requireActivity())
        }
    }
}
