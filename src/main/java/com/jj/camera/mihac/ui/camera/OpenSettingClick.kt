/*
 * This click callback starts MHSettingActivity with an explicit intent built on the fragment's
 * host activity. requireActivity throws if the fragment is not attached.
 */
package com.jj.camera.mihac.ui.camera

import android.content.Intent
import com.jj.camera.mihac.ui.mine.MHSettingActivity

//打开设置页面点击回调
class OpenSettingClick(private val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(
            Intent(
                fragment.requireActivity(),
                MHSettingActivity::class.java
            )
        )
    }
}
