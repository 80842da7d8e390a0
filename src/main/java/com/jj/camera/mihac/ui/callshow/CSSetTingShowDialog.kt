package com.jj.camera.mihac.ui.callshow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jj.camera.mihac.R

/**
 * kind 0 asks before the video is set as call show; kind 1 tells that the setting was refused.
 * The sure button closes it and calls the listener.
 */
class CSSetTingShowDialog(context: Context, private val kind: Int = 0) : Dialog(context) {
    interface Linstener {
        fun onClick()
    }

    private var listener: Linstener? = null

    fun setSureListener(listener: Linstener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_dialog_show)
        findViewById<TextView>(R.id.tv_dialog_msg).text =
            if (kind == 0) "确定将此视频设为来电秀吗？" else "未获得默认电话应用权限，来电秀设置失败"
        findViewById<TextView>(R.id.tv_dialog_cancel).visibility = if (kind == 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.onClick()
        }
    }
}
