package com.jj.camera.mihac.ui.callshow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jj.camera.mihac.R

/**
 * kind 0 asks before the video is set as call show; kind 1 tells that the setting was refused;
 * kind 2 (CSToShowDialog) tells that a short video comes first. Sure closes it and calls the listener.
 */
open class CSSetTingShowDialog(context: Context, private val kind: Int = 0) : Dialog(context) {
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
            when (kind) {
                0 -> "确定将此视频设为来电秀吗？"
                1 -> "未获得默认电话应用权限，来电秀设置失败"
                else -> "观看一段视频后即可完成设置"
            }
        findViewById<TextView>(R.id.tv_dialog_cancel).visibility = if (kind == 1) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.onClick()
        }
    }
}
