/*
 * Checks runtime permissions and opens the app's page in the system settings.
 */
package com.jj.camera.mihac.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

object PermissionUtil {
    fun isGran(permissions: Array<String>, context: Context): Boolean {
        // Every permission must be granted. An empty array gives true.
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Opens this app's page in the system settings.
     */
    fun GoToSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package Uri makes the settings app show this app's details page, not the general
        // list.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
