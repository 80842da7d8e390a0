package com.jj.camera.mihac.ui.callshow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.jj.camera.mihac.R

/**
 * Tells the user that the permission is needed; its button closes it.
 */
class PermissionWarningDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_warning)
        findViewById<TextView>(R.id.tv_permission_ok).setOnClickListener { dismiss() }
    }
}
