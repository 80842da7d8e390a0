package com.jj.camera.mihac.ui.callshow

import android.content.Context

/**
 * Tells that a short video comes before the setting; sure closes it and calls the listener.
 */
class CSToShowDialog(context: Context) : CSSetTingShowDialog(context, 2) {
    interface Linstener : CSSetTingShowDialog.Linstener
}
