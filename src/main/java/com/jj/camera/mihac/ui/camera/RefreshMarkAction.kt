/*
 * Wraps the fragment's mark refresh as a no-argument callback.
 */
package com.jj.camera.mihac.ui.camera

class RefreshMarkAction(val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshMark()
    }
}
