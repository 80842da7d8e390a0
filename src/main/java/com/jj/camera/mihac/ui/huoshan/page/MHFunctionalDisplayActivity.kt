/*
 * Shows a title for the feature number received as type, and its start button opens
 * MHSelectPictureBaseVMActivity with the same number.
 */
package com.jj.camera.mihac.ui.huoshan.page

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.ui.huoshan.camera.MHSelectPictureBaseVMActivity

/**
 * 功能展示页：显示功能名称，按钮进入该功能的图片选择
 */
class MHFunctionalDisplayActivity : BaseMHActivity() {
    var type = 1

    override fun setLayoutId(): Int {
        return R.layout.mh_activity_functional_display
    }

    override fun initV(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 1)
        // Only 2, 4, 8 and 14 have titles of their own; any other number, including the default 1,
        // gets the last title.
        findViewById<TextView>(R.id.tv_display_title).text = when (type) {
            2 -> "漫画脸"
            4 -> "百变发型"
            8 -> "贴图"
            14 -> "老照片修复"
            else -> "年龄变换"
        }
        findViewById<View>(R.id.tv_display_start).setOnClickListener {
            startActivity(Intent(this, MHSelectPictureBaseVMActivity::class.java).putExtra("type", type))
        }
        findViewById<View>(R.id.tv_display_back).setOnClickListener { finish() }
    }

    override fun initD() {
    }
}
