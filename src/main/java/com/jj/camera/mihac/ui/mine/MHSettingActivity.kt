/*
 * A settings screen whose only action is the back button, which closes it.
 */
package com.jj.camera.mihac.ui.mine

import android.os.Bundle
import android.view.View
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHActivity

/**
 * 设置页面（首版没有可读的设置项，只有标题与返回）
 */
class MHSettingActivity : BaseMHActivity() {
    override fun setLayoutId(): Int {
        return R.layout.mh_activity_setting
    }

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_setting_back).setOnClickListener { finish() }
    }

    override fun initD() {
    }
}
