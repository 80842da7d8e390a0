/*
 * The picker is started from initD, so it opens right after the layout is set. Only its result,
 * matched by REQUEST_PICK, decides whether the screen shows an image or closes.
 */
package com.jj.camera.mihac.ui.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHActivity

/**
 * 相册：打开系统图片选择器，再显示选中的图片；取消则关闭
 */
class MHChoosePictureActivity : BaseMHActivity() {
    override fun setLayoutId(): Int {
        return R.layout.mh_activity_choose_picture
    }

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_choose_back).setOnClickListener { finish() }
    }

    override fun initD() {
        @Suppress("DEPRECATION")
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of other requests are left to the superclass call above.
        if (requestCode != REQUEST_PICK) return
        val uri = data?.data
        // Cancelling, or a result with no uri, closes the screen instead of leaving it empty.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            finish()
            return
        }
        Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.iv_choose_picture))
    }

    companion object {
        private const val REQUEST_PICK = 1001
    }
}
