package com.jj.camera.mihac.util

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * The outcome of one request: granted only when every asked permission was granted.
 */
class Permission(val name: String, val granted: Boolean)

/**
 * Asks for runtime permissions through the activity's result registry and hands one Permission to
 * the subscriber. Permissions already held are answered at once, without a prompt.
 */
class RxPermissions private constructor(private val activity: () -> FragmentActivity) {
    constructor(activity: FragmentActivity) : this({ activity })
    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    fun request(vararg permissions: String): PermissionCall = PermissionCall(activity(), arrayOf(*permissions))

    class PermissionCall(private val activity: FragmentActivity, private val permissions: Array<String>) {
        fun subscribe(block: (Permission) -> Unit) {
            val name = permissions.joinToString(",")
            if (PermissionUtil.isGran(permissions, activity)) {
                block(Permission(name, true))
                return
            }
            val registry = activity.activityResultRegistry
            var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
            launcher = registry.register(
                "permissions#" + keys.incrementAndGet(),
                ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher?.unregister()
                block(Permission(name, result.isNotEmpty() && result.values.all { it }))
            }
            launcher.launch(permissions)
        }
    }

    private companion object {
        val keys = AtomicInteger()
    }
}
