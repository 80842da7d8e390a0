/*
 * invoke must run in a coroutine. initContinuousModelView follows the 500 ms delay and is skipped
 * if the coroutine is cancelled while waiting.
 */
package com.jj.camera.mihac.ui.camera

import com.jj.camera.mihac.util.ToastUtils
import kotlinx.coroutines.delay

/**
 * @brief 保存图片操作
 * @details 清理图片缓存并提示，延时后重置连拍视图
 * @param fragment MHHomeCameraFragment 宿主Fragment
 */
class SaveImageAction(private val fragment: MHHomeCameraFragment) {
    suspend operator fun invoke() {
        fragment.cleanImageCache()
        ToastUtils.showShort("已保存到相册")
        delay(500)
        fragment.initContinuousModelView()
    }
}
