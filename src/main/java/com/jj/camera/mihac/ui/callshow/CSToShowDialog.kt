package com.jj.camera.mihac.ui.callshow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.jj.camera.mihac.R

/**
 * Tells that a short video comes before the setting; sure closes it and calls the listener.
 */
class CSToShowDialog(context: Context) : Dialog(context) {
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
        findViewById<TextView>(R.id.tv_dialog_msg).text = "观看一段视频后即可完成设置"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.onClick()
        }
    }
}
