/*
 * Each click cycles the fragment's shot count through 1, 5 and 10, then updates the icon, the tip
 * bar, the ll_shuiyin and ll_weizhi rows and the home_camera_mark overlay to match. The fragment's
 * photographTimes is the shared state. This class reads it to pick the next mode and writes the
 * new value back. photographCountdown later uses that value as the number of shots. Entering the 5
 * or 10 mode also calls the fragment's initCountDownTimerListener, after the new count has been
 * stored.
 */
package com.jj.camera.mihac.ui.camera

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jj.camera.mihac.R

//连拍模式点击回调
class ContinuousModeClick(private val fragment: MHHomeCameraFragment) : () -> Unit {
    /**
     * Each call moves exactly one step: 1 becomes 5, 5 becomes 10, and 10 becomes 1. Any other
     * stored count matches no branch, so nothing changes. Every branch uses fragment.view!!, so a
     * click after the fragment's view is gone throws.
     */
    override fun invoke() {
        when (fragment.photographTimes) {
            1 -> {
                fragment.photographTimes = 5
                // This is called only after the new count is stored. The branch that wraps back to
                // single shot below skips this call.
                fragment.initCountDownTimerListener()
                //定义Drawable对象
                val draTime: Drawable =
                    fragment.resources.getDrawable(R.mipmap.moshi_time_5, null)
                //获取数字的宽高，注意，这里设置其padding值始终为左上右下的顺序
                draTime.setBounds(0, 0, draTime.minimumWidth, draTime.minimumHeight)
                //设置图片
                fragment.view!!
                    .findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(
                        null,
                        draTime,
                        null,
                        null
                    )
                // Burst mode shows the tip bar and its label and hides the ll_shuiyin row, the
                // ll_weizhi row and the home_camera_mark overlay. The single-shot branch reverses
                // all five.
                fragment.view!!.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                    "5张连拍模式"
                fragment.view!!.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                    View.GONE
                fragment.view!!.findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                    View.GONE
            }
            5 -> {
                fragment.photographTimes = 10
                // This is the same call as in the 5 branch, made again now that photographTimes
                // holds 10.
                fragment.initCountDownTimerListener()
                //定义Drawable对象
                val drawTime: Drawable =
                    fragment.resources.getDrawable(R.mipmap.moshi_time_10, null)
                //获取数字的宽高，注意，这里设置其padding值始终为左上右下的顺序
                drawTime.setBounds(0, 0, drawTime.minimumWidth, drawTime.minimumHeight)
                //设置图片
                fragment.view!!
                    .findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(
                        null,
                        drawTime,
                        null,
                        null
                    )
                fragment.view!!.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                    "10张连拍模式"
                fragment.view!!.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                    View.GONE
                fragment.view!!.findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                    View.GONE
            }
            10 -> {
                // This wraps back to single shot. Unlike the other two branches, it does not call
                // initCountDownTimerListener.
                fragment.photographTimes = 1
                //定义Drawable对象
                val drawNormal: Drawable =
                    fragment.resources.getDrawable(R.mipmap.moshi_single, null)
                //获取数字的宽高，注意，这里设置其padding值始终为左上右下的顺序
                drawNormal.setBounds(
                    0,
                    0,
                    drawNormal.minimumWidth,
                    drawNormal.minimumHeight
                )
                //设置图片
                fragment.view!!
                    .findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(
                        null,
                        drawNormal,
                        null,
                        null
                    )
                // This hides the tip bar and clears its label, then makes visible again the two
                // rows and the overlay that the burst branches hid.
                fragment.view!!.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                    View.GONE
                fragment.view!!.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                    ""
                fragment.view!!.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                    View.VISIBLE
            }
        }
    }
}
