/*
 * This click callback starts MHChoosePictureActivity from the fragment's host activity.
 * requireActivity throws if the fragment is not attached.
 */
package com.jj.camera.mihac.ui.camera

import android.content.Intent

//打开选择页面点击回调
class OpenChooserClick(private val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(
            Intent(
                fragment.requireActivity(),
                MHChoosePictureActivity::class.java
            )
        )
    }
}
