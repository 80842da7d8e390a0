/*
 * Handles the confirm button of a permission tip dialog. When i is 1 it asks again through
 * checkAndRequestPermission1 with the same type and isShowVideo; otherwise it opens the system
 * settings screen.
 */
package com.jj.camera.mihac.ui.camera

import com.jj.camera.mihac.dialog.MHPermissionsTipDialog
import com.jj.camera.mihac.util.PermissionUtil

class PermissionDialog1Listener(
    private val i: Int,
    private val fragment: MHHomeCameraFragment,
    private val type: Int,
    private val isShowVideo: Boolean
) : MHPermissionsTipDialog.OnSelectQuitListener {
    override fun sure() {
        if (i == 1) {
            fragment.checkAndRequestPermission1(type, isShowVideo)
        } else {
            PermissionUtil.GoToSetting(fragment.requireActivity())
        }
    }
}
