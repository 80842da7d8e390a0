/*
 * Lets the user choose a picture through the system content picker, then opens
 * MHCameraFinishActivity with that picture's Uri and the feature type that started this screen.
 */
package com.jj.camera.mihac.ui.huoshan.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.ui.huoshan.page.MHCameraFinishActivity

/**
 * 选择图片：系统图片选择器选中的图片原样交给结果页（首版没有特效服务）
 */
class MHSelectPictureBaseVMActivity : BaseMHActivity() {
    var type = 1

    override fun setLayoutId(): Int {
        return R.layout.mh_activity_select_picture
    }

    override fun initV(savedInstanceState: Bundle?) {
        // The feature number from MHFunctionalDisplayActivity; it defaults to 1 and is passed on
        // unchanged.
        type = intent.getIntExtra("type", 1)
        findViewById<View>(R.id.tv_select_picture).setOnClickListener {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
        }
        findViewById<View>(R.id.tv_select_back).setOnClickListener { finish() }
    }

    override fun initD() {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Ignores other requests, a cancelled picker, and results that carry no Uri; the screen
        // then stays open.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || uri == null) return
        // The Uri goes as a string under imageUri, so the receiver must parse it back.
        startActivity(
            Intent(this, MHCameraFinishActivity::class.java)
                .putExtra("type", type)
                .putExtra("imageUri", uri.toString())
        )
        // Closes the picker screen, so going back from the result skips it.
        finish()
    }

    companion object {
        /**
         * Tells this screen's picker result apart from any other result in onActivityResult.
         */
        private const val REQUEST_PICK = 1002
    }
}
