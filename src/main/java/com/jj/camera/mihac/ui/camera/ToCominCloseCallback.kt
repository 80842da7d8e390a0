/*
 * When the callback's result is closed, it records the current time under the key "home_func_un_"
 * plus i, then routes by i. Values below 12 go to toFunctionalDisplayActivity(i), and other values
 * open MHSelectPictureBaseVMActivity with type 14. onSuccess does nothing.
 */
package com.jj.camera.mihac.ui.camera

import android.content.Intent
import com.gzh.luck.listener.YResultCallBack
import com.jj.camera.mihac.ui.huoshan.camera.MHSelectPictureBaseVMActivity
import com.jj.camera.mihac.util.MmkvUtil

class ToCominCloseCallback(
    private val i: Int,
    private val fragment: MHHomeCameraFragment
) : YResultCallBack() {
    override fun onSuccess() {
    }

    override fun onClose() {
        MmkvUtil.set("home_func_un_$i", System.currentTimeMillis())
        if (i < 12) {
            fragment.toFunctionalDisplayActivity(i)
        } else {
            val intent =
                Intent(fragment.requireActivity(), MHSelectPictureBaseVMActivity::class.java)
            intent.putExtra("type", 14)
            fragment.startActivity(intent)
        }
    }
}
