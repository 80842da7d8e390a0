/*
 * Cycles the host fragment's preview size through four heights each time it is invoked, always
 * keeping the width at screenWidth, then updates the ratio icon and label colours and rebuilds the
 * camera. The current height alone picks the next step, so the fragment's cameraSize, num, num2,
 * screenWidth and screenHeight fields are the shared state. On every call the size is set first,
 * then startCamera may run, and initCameraView runs last.
 */
package com.jj.camera.mihac.ui.camera

import android.Manifest
import android.content.pm.PackageManager
import android.util.Size
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jj.camera.mihac.R

/**
 * @brief 相机尺寸切换操作
 * @details 按当前预览高度循环切换相机画面比例
 * @param fragment MHHomeCameraFragment 宿主Fragment
 */
class CameraSizeAction(private val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        applyCameraSize()
    }
    private fun applyCameraSize() {
        // Branches are tested in order, so the first whose computed height matches wins. Any
        // height that matches none, including the full screen height, falls through to the else
        // branch. Example with screenWidth 1080: a height of 1080 selects the second branch, and
        // the next height becomes (num2 * 1080).toInt().
        if (fragment.cameraSize.height == (fragment.num * fragment.screenWidth).toInt()) {
            fragment.cameraSize = Size(fragment.screenWidth, fragment.screenWidth)
            fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setImageResource(R.mipmap.proportion_1_1)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_Cropping).setTextColor(fragment.resources.getColor(R.color.camera_text_selected))
        } else if (fragment.cameraSize.height == fragment.screenWidth) {
            fragment.cameraSize = Size(fragment.screenWidth, (fragment.num2 * fragment.screenWidth).toInt())
            fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setImageResource(R.mipmap.proportion_9_16)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_Cropping).setTextColor(fragment.resources.getColor(R.color.camera_text_selected))
        } else if (fragment.cameraSize.height == (fragment.num2 * fragment.screenWidth).toInt()) {
            fragment.cameraSize = Size(fragment.screenWidth, (fragment.screenHeight))
            fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setImageResource(R.mipmap.proportion_full)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_Cropping).setTextColor(fragment.resources.getColor(R.color.camera_text_selected))
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_special_effects).setTextColor(fragment.resources.getColor(R.color.colorAccent))
        } else {
            fragment.cameraSize = Size(fragment.screenWidth, (fragment.num * fragment.screenWidth).toInt())
            fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setImageResource(R.mipmap.proportion_3_4)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_Cropping).setTextColor(fragment.resources.getColor(R.color.camera_text_selected))
        }
        // The camera restarts only when CAMERA permission is granted; the view is re-initialised
        // either way.
        if (ContextCompat.checkSelfPermission(fragment.requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            fragment.startCamera()
        }
        fragment.initCameraView()
    }
}
