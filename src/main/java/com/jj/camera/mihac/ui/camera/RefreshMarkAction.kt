package com.jj.camera.mihac.ui.camera

import kotlin.jvm.internal.Lambda

/**
 * Zero-argument callback that makes the fragment refresh its mark.
 */
class RefreshMarkAction(val fragment: MHHomeCameraFragment) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        fragment.refreshMark()
    }
}
