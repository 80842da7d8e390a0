package com.jj.camera.mihac.ui.camera

/**
 * @brief 切换前后摄操作
 * @param fragment MHHomeCameraFragment 宿主Fragment
 */
class ToggleCameraAction(private val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        toggle()
    }
    /**
     * This action keeps no state; the fragment does the switching.
     */
    private fun toggle() {
        fragment.toggleCamera()
    }
}
