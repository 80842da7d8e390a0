/*
 * Flips the fragment between jigsaw and normal capture mode, resetting shared capture state first
 * and then showing or hiding the matching controls. Each call inverts isJigsawed, sets
 * photographTimes back to 1, puts the continuous-shot button back to its single-shot icon and
 * clears its tip, so switching in either direction also resets continuous shooting. The new mode
 * is written to photographType as 1 for jigsaw and 0 for normal. initCameraView runs last, so the
 * camera view is rebuilt only after the flags and visibilities are settled.
 */
package com.jj.camera.mihac.ui.camera

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jj.camera.mihac.R

/**
 * @brief 拼图模式切换操作
 * @details 切换拼图与普通模式UI
 * @param fragment MHHomeCameraFragment 宿主Fragment
 */
class JigsawModeAction(private val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        switchJigsaw()
    }
    private fun switchJigsaw() {
        fragment.isJigsawed = !fragment.isJigsawed
        fragment.photographTimes = 1
        val draw1 = fragment.resources.getDrawable(R.mipmap.moshi_single, null)
        // setCompoundDrawables uses each drawable's existing bounds, so the bounds are set to the
        // minimum size before every such call here.
        draw1.setBounds(0, 0, draw1.minimumWidth, draw1.minimumHeight)
        fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, draw1, null, null)
        fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

        // Jigsaw mode hides the continuous button, the preview-all area, the mark frame and the
        // watermark and location rows. It shows the palaces button with its off icon plus a return
        // button; the else branch undoes each of these visibilities.
        if (fragment.isJigsawed) {
            fragment.photographType = 1
            val draw2 = fragment.resources.getDrawable(R.mipmap.jigsaw_on, null)
            draw2.setBounds(0, 0, draw2.minimumWidth, draw2.minimumHeight)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, draw2, null, null)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.GONE
            val draw3 = fragment.resources.getDrawable(R.mipmap.jigsaw_off, null)
            draw3.setBounds(0, 0, draw3.minimumWidth, draw3.minimumHeight)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, draw3, null, null)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
            fragment.requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
        } else {
            // Normal mode hides the palaces button without resetting its icon; entering jigsaw
            // mode again sets it.
            fragment.photographType = 0
            val draw2 = fragment.resources.getDrawable(R.mipmap.jigsaw_off, null)
            draw2.setBounds(0, 0, draw2.minimumWidth, draw2.minimumHeight)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, draw2, null, null)
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
            fragment.requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
        }
        fragment.initCameraView()
    }
}
