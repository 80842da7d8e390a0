/*
 * Shows the picture passed in the launching intent and sets up a "next" button for one of five
 * photo effects. The integer extra "type" is read once in initV and drives both a header switch
 * (background, title, subtitle) and a click switch that opens the next screen with a different
 * type code. Each handled click starts that screen and finishes this one, so back navigation skips
 * this page.
 */
package com.jj.camera.mihac.ui.huoshan.page

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.ui.huoshan.camera.MHSelectPictureBaseVMActivity
import com.jj.camera.mihac.util.RxUtils
import com.jj.camera.mihac.util.StatusBarUtil

/**
 * 拍照结束处理页面
 */
class MHCameraFinishActivity : BaseMHActivity() {

    override fun setLayoutId(): Int {
        return R.layout.mh_activity_camera_finish
    }

    /**
     * Defaults to 1 (age change) when the intent carries no "type" extra.
     */
    var type = 1

    /**
     * Holds the "imageUri" extra as a string and hands it straight to Glide for the preview.
     */
    var iamgeUris: String? = null;
    override fun initV(bundle: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl))
        type = intent.getIntExtra("type", 1)
        iamgeUris = intent?.getStringExtra("imageUri")
        Glide.with(this).load(iamgeUris).into(findViewById<ImageView>(R.id.iv_picture))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
           finish()
        }

        // Only 1, 2, 4, 8 and 14 are handled. Any other type leaves the title, subtitle and button
        // background as the layout defines them.
        when (type) {
            1/*年龄变化*/ -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.mh_shape_bg_year)

                findViewById<TextView>(R.id.tv_title).text = "年龄变换"
                findViewById<TextView>(R.id.tv_content).text = "让照片带你穿梭未来和过去"
            }
            2/*漫画脸*/ -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.mh_shape_bg_camera)
                findViewById<TextView>(R.id.tv_title).text = "漫画脸"
                findViewById<TextView>(R.id.tv_content).text = "快来变身高颜值漫画主人公"
            }
            4/*百变发型*/ -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.mh_shape_bg_color)
                findViewById<TextView>(R.id.tv_title).text ="百变发型"
                findViewById<TextView>(R.id.tv_content).text = "海量发型一键随心切换"
            }
            8/*贴图*/ -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.mh_shape_bg_tietu)
                findViewById<TextView>(R.id.tv_title).text = "贴图"
                findViewById<TextView>(R.id.tv_content).text = "超多创意贴纸让照片更生动"
            }
            14/*历史照片*/ -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.mh_shape_bg_old)
                findViewById<TextView>(R.id.tv_title).text = "老照片修复"
                findViewById<TextView>(R.id.tv_content).text = "让照片焕发记忆中的色彩"
            }
        }
        // The click handler re-reads the type field at click time rather than capturing it. It
        // shares the same five cases as the header switch, so the two must be edited together.
        RxUtils.doubleClick(this.findViewById<LinearLayout>(R.id.ll_next_bg), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Incoming codes are remapped before forwarding, for example 1 leads to
                // MHFunctionalDisplayActivity with type 4, 2 with 1, 4 with 8, and 14 with 2. An
                // unhandled type does nothing and the page stays open.
                when (type) {
                    1/*年龄变化*/ -> {
                        startActivity(
                            Intent(this@MHCameraFinishActivity, MHFunctionalDisplayActivity::class.java).putExtra("type", 4)
                        )
                        finish()

                    }
                    2/*漫画脸*/ -> {
                        startActivity(
                            Intent(
                                this@MHCameraFinishActivity,
                                MHFunctionalDisplayActivity::class.java
                            ).putExtra("type", 1)
                        )
                        finish()
                    }
                    4/*百变发型*/ -> {
                        startActivity(
                            Intent(this@MHCameraFinishActivity, MHFunctionalDisplayActivity::class.java).putExtra("type", 8)
                        )
                        finish()
                    }
                    8/*贴图*/ -> {

                        // The sticker case alone goes to the picture selection screen instead of
                        // the display screen, forwarding type 14.
                        val intent = Intent(
                            this@MHCameraFinishActivity,
                            MHSelectPictureBaseVMActivity::class.java
                        )
                        intent.putExtra("type", 14)
                        startActivity(intent)
                        finish()
                    }
                    14/*历史照片*/ -> {

                        startActivity(
                            Intent(this@MHCameraFinishActivity, MHFunctionalDisplayActivity::class.java).putExtra("type", 2)
                        )
                        finish()
                    }
                }

            }
        })

    }


    /**
     * No data loading is needed here, because everything comes from the intent in initV.
     */
    override fun initD() {
    }


    override fun onDestroy() {
        super.onDestroy()
    }
}
