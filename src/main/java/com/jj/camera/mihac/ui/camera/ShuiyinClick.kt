/*
 * This click callback passes the tap straight to the fragment's toShuiyin and does nothing else.
 */
package com.jj.camera.mihac.ui.camera

//水印点击回调
class ShuiyinClick(private val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        fragment.toShuiyin()
    }
}
