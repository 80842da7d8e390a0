/*
 * Starts the app and checks that the camera screen comes first and that each bottom tab puts its
 * own fragment in the main container.
 */
package com.jj.camera.mihac

import android.view.View
import com.jj.camera.mihac.ui.callshow.NewHomeFragment
import com.jj.camera.mihac.ui.camera.MHHomeCameraFragment
import com.jj.camera.mihac.ui.wallp.WallpaperFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnTheCameraAndEachTabOpensItsScreen() {
        val activity = TestSupport.startApp()
        assertTrue(TestSupport.fragment(activity) is MHHomeCameraFragment)
        // The camera tab is last, so the loop also checks that the camera screen comes back after
        // another tab was shown.
        for ((tab, screen) in listOf(
            R.id.tab_callshow to NewHomeFragment::class.java,
            R.id.tab_wallpaper to WallpaperFragment::class.java,
            R.id.tab_camera to MHHomeCameraFragment::class.java
        )) {
            activity.findViewById<View>(tab).performClick()
            // Tab switches are posted to the main looper, so the check waits until they have run.
            TestSupport.idle()
            assertTrue(screen.isInstance(TestSupport.fragment(activity)))
        }
    }
}
