/*
 * This takes photographTimes shots. Before each shot it waits one second and makes the preview
 * visible, then passes the zero-based index to takePictureAndSaveImage; with 5, that means indexes
 * 0 to 4 over about five seconds.
 */
package com.jj.camera.mihac.ui.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.jj.camera.mihac.R
import kotlinx.coroutines.delay

//倒计时完成后调用摄像
suspend fun photographCountdown(fragment: MHHomeCameraFragment) {
    for (i in 0 until fragment.photographTimes) {
        delay(1000)
        fragment.view!!.findViewById<PreviewView>(R.id.home_camera_previewView).visibility =
            View.VISIBLE
        fragment.takePictureAndSaveImage(i)
    }
}
