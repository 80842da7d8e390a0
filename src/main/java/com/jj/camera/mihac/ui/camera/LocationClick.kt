/*
 * This click callback passes the tap straight to the fragment's toLocation and does nothing else.
 */
package com.jj.camera.mihac.ui.camera

//地理位置点击回调
class LocationClick(private val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        fragment.toLocation()
    }
}
