/*
 * Lets the user drag a view by its margins, keeping it inside a container whose size is read from
 * the two IntRef holders on every move, and copies the resulting position into the fragment's
 * curMode.
 */
package com.jj.camera.mihac.ui.camera

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

/**
 * @brief 水印触摸拖拽监听器
 * @details 线程:主线程；根据边界限制拖动水印并同步模式
 * @param width IntRef 容器宽
 * @param height IntRef 容器高
 * @param fragment MHHomeCameraFragment 宿主Fragment
 */
class MarkTouchListener(
    private val width: Ref.IntRef,
    private val height: Ref.IntRef,
    private val fragment: MHHomeCameraFragment
) : View.OnTouchListener {
    /**
     * Last raw screen position; ACTION_DOWN seeds it, and each move replaces it after taking the
     * delta.
     */
    var startX = 0
    var startY = 0
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX.toInt()
                startY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX.toInt() - startX
                val dy = event.rawY.toInt() - startY
                startX = event.rawX.toInt()
                startY = event.rawY.toInt()
                val lp = v.layoutParams
                if (lp is ViewGroup.MarginLayoutParams) {
                    // Clamps each margin to the range 0 to container size minus the view's
                    // measured size. Example: width 1000, measured width 200, leftMargin 750 and
                    // dx 100 give 850, which is cut to 800.
                    val left = lp.leftMargin + dx
                    if (left < 0) {
                        lp.leftMargin = 0
                    } else if (left > width.element - v.measuredWidth) {
                        lp.leftMargin = width.element - v.measuredWidth
                    } else {
                        lp.leftMargin = left
                    }
                    val top = lp.topMargin + dy
                    if (top < 0) {
                        lp.topMargin = 0
                    } else if (top > height.element - v.measuredHeight) {
                        lp.topMargin = height.element - v.measuredHeight
                    } else {
                        lp.topMargin = top
                    }
                    // curMode must be non-null whenever a drag reaches this point, or the !!
                    // throws.
                    fragment.curMode!!.left = lp.leftMargin
                    fragment.curMode!!.top = lp.topMargin
                    v.layoutParams = lp
                }
            }
            else -> {}
        }
        // Returning true consumes the down event, so later move events keep arriving.
        return true
    }
}
