/*
 * This saves the current image. It uses the fragment's photographType to choose which view to pass
 * to saveImage, together with savedUri. Type 0 takes home_camera_mark from the fragment's own
 * layout. Types 1 to 6 each take a different mark layout from cameraView. Any other type matches
 * no branch, and nothing is saved.
 */
package com.jj.camera.mihac.ui.camera

import android.widget.LinearLayout
import com.jj.camera.mihac.R

//保存图片点击回调
class SaveImageClick(private val fragment: MHHomeCameraFragment) : () -> Unit {
    override fun invoke() {
        //按拍摄类型选择要保存的视图
        when (fragment.photographType) {
            0 -> {
                // Throws if the view is null or the id is not found, so a save needs the layout
                // to be present.
                fragment.saveImage(
                    fragment.savedUri,
                    fragment.view!!.findViewById(R.id.home_camera_mark)
                )
            }
            // Types 1 to 6 look up their mark in cameraView, not in the fragment's view, so
            // cameraView!! throws when cameraView is null. Each branch differs only in the layout
            // id it looks up.
            1 -> {
                fragment.saveImage(
                    fragment.savedUri,
                    fragment.cameraView!!.findViewById<LinearLayout>(R.id.fl_love_mark)
                )
            }
            2 -> {
                fragment.saveImage(
                    fragment.savedUri,
                    fragment.cameraView!!.findViewById<LinearLayout>(R.id.fl_shuai_mark)
                )
            }
            3 -> {
                fragment.saveImage(
                    fragment.savedUri,
                    fragment.cameraView!!.findViewById<LinearLayout>(R.id.fl_meng_mark)
                )
            }
            4 -> {
                fragment.saveImage(
                    fragment.savedUri,
                    fragment.cameraView!!.findViewById<LinearLayout>(R.id.fl_mei_mark)
                )
            }
            5 -> {
                fragment.saveImage(
                    fragment.savedUri,
                    fragment.cameraView!!.findViewById<LinearLayout>(R.id.fl_gui_mark)
                )
            }
            6 -> {
                fragment.saveImage(
                    fragment.savedUri,
                    fragment.cameraView!!.findViewById<LinearLayout>(R.id.fl_qin_mark)
                )
            }
        }
    }
}
