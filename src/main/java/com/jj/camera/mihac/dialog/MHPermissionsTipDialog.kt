/*
 * Shows the tip text with two buttons: cancel only closes the dialog, while sure closes it and
 * then calls the listener's sure().
 */
package com.jj.camera.mihac.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.jj.camera.mihac.R

/**
 * 权限提示弹窗：说明为何需要权限，确定后交给监听器（重试或前往设置）
 */
class MHPermissionsTipDialog(
    context: Context,
    private val tip: String,
    private val listener: OnSelectQuitListener
) : Dialog(context) {
    interface OnSelectQuitListener {
        fun sure()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mh_dialog_permissions_tip)
        findViewById<TextView>(R.id.tv_tip_content).text = tip
        findViewById<TextView>(R.id.tv_tip_cancel).setOnClickListener { dismiss() }
        // dismiss runs before sure(), so whatever the listener opens is not covered by this
        // dialog.
        findViewById<TextView>(R.id.tv_tip_sure).setOnClickListener {
            dismiss()
            listener.sure()
        }
    }
}
