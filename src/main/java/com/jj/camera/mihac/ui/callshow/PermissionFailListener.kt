/*
 * Dialog callback for a refused permission; its click handler is empty.
 */
package com.jj.camera.mihac.ui.callshow

// 权限拒绝的回调
class PermissionFailListener : CSSetTingShowDialog.Linstener {
    override fun onClick() {

    }
}
