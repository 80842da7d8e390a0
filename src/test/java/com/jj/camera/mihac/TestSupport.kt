package com.jj.camera.mihac

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.fragment.app.Fragment
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubServer

/**
 * Shared by the tests: the stub server, the app started as a person starts it, and waiting for
 * work that runs on other threads.
 */
object TestSupport {
    val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Starts MainActivity and opens the given tab, after the providers the system would start. */
    fun startApp(tab: Int = R.id.tab_camera): MainActivity {
        StubServer.ensureStarted()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (tab != R.id.tab_camera) activity.findViewById<android.view.View>(tab).performClick()
        idle()
        return activity
    }

    fun fragment(activity: MainActivity): Fragment = activity.supportFragmentManager.findFragmentById(R.id.fl_main)!!

    /** Starts the activity that [from] asked for last, as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        require(intent.component?.className == cls.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, while other threads (network, downloads) work. */
    fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    fun setOnline(online: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val info = ShadowNetworkInfo.newInstance(
            null, ConnectivityManager.TYPE_WIFI, 0, online, online
        )
        shadowOf(manager).setActiveNetworkInfo(info)
    }
}
