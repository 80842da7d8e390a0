/*
 * Drives the wallpaper tab under Robolectric against the stub server, covering sub-tab switching,
 * the offline retry panel, downloading from the preview screen and setting the wallpaper. Ads stay
 * off unless a test turns on both YSky flags. The SystemWallpaper shadow stands in for the
 * wallpaper service, storing the bitmap it is given or throwing when refuse is set. The helpers
 * open the preview of the first grid item and wait for the toasts that report results.
 */
package com.jj.camera.mihac.ui.wallp

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gzh.base.YSky
import com.jj.camera.mihac.R
import com.jj.camera.mihac.TestSupport
import com.jj.camera.mihac.TestSupport.idle
import com.jj.camera.mihac.TestSupport.waitFor
import com.jj.camera.mihac.ui.callshow.PermissionWarningDialog
import java.io.IOException
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The system's wallpaper service: Robolectric's own shadow of it names an API 36 class and can't load
 * on SDK 35. This one keeps the bitmap, or refuses it when told to.
 */
@Implements(WallpaperManager::class)
class SystemWallpaper {
    /**
     * The value 1 is a fixed return. A refused call throws before bitmap is assigned, so bitmap
     * keeps whatever an earlier call stored.
     */
    @Implementation
    protected fun setBitmap(b: Bitmap?, r: Rect?, backup: Boolean, which: Int): Int {
        if (refuse) throw IOException("refused")
        bitmap = b
        return 1
    }

    companion object {
        /**
         * These flags sit in a companion object shared by every test. adsOff resets refuse but
         * leaves bitmap as it is.
         */
        var refuse = false
        var bitmap: Bitmap? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemWallpaper::class])
class WallpaperTest {
    /**
     * Both YSky flags and refuse live in singletons, so a test that turns them on would otherwise
     * leave them on for the tests after it.
     */
    @After
    fun adsOff() {
        YSky.show = false
        YSky.tagApp = false
        SystemWallpaper.refuse = false
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Moves the main looper's clock on by 1.1 s, so delayed work posted by an earlier tap runs
     * before the next step.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    private fun Activity.view(id: Int) = findViewById<View>(id)
    /**
     * Fails with a NullPointerException if the tab at position i has not been laid out yet.
     */
    private fun Activity.tab(i: Int) = findViewById<RecyclerView>(R.id.rcv_sub).findViewHolderForAdapterPosition(i)!!.itemView as TextView
    /**
     * The first visible grid position shows whether switching tabs scrolled the grid back to the
     * top.
     */
    private fun Activity.top() = (findViewById<RecyclerView>(R.id.rcv_video).layoutManager as GridLayoutManager).findFirstVisibleItemPosition()

    /**
     * Every call taps the same first grid item, so repeated calls open separate preview screens of
     * the same wallpaper.
     */
    private fun open(a: Activity): WallpaperListActivity {
        a.findViewById<RecyclerView>(R.id.rcv_video).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return TestSupport.follow(a, WallpaperListActivity::class.java)
    }

    private fun download(w: Activity) {
        w.view(R.id.ll_tv_download).performClick()
        waitFor { toast() == "保存成功" }
    }

    @Test
    fun tabsSwapTheGridAndReselectingKeepsIt() {
        val a = TestSupport.startApp(R.id.tab_wallpaper)
        val tabs = a.findViewById<RecyclerView>(R.id.rcv_sub).adapter as VTopAdapter
        val grid = a.findViewById<RecyclerView>(R.id.rcv_video)
        val wall = grid.adapter as WallpaperAdapter
        // Only the first of the six sub-tabs starts selected.
        assertEquals(listOf(true, false, false, false, false, false), tabs.data.map { it.isSelect })
        assertEquals("https://cdn.example/wallpaper/cscz/141.jpg", wall.data[0])
        assertTrue(wall.hasFooterLayout())
        waitFor { (grid.getChildAt(0) as ImageView).drawable != null }
        // Scrolls away from the top so the next assertions can tell whether the tab switch reset
        // the position.
        grid.scrollToPosition(9); idle()
        a.tab(1).performClick(); idle()
        assertEquals(listOf(false, true, false, false, false, false), tabs.data.map { it.isSelect })
        assertNotEquals(a.tab(0).currentTextColor, a.tab(1).currentTextColor)
        // The new tab loads a different list into the same adapter, and the grid returns to
        // position 0.
        assertEquals("https://cdn.example/wallpaper/dwbz/106.jpg", wall.data[0])
        assertEquals(0, a.top())
        grid.scrollToPosition(9); idle()
        // Tapping the already selected tab again keeps the list, so the scrolled position
        // survives.
        a.tab(1).performClick(); idle()
        assertTrue(a.top() > 0)
    }

    @Test
    fun offlineShowsRetry() {
        // The retry panel shows while offline. Its button only toasts until the network is back,
        // and then it shows the list.
        TestSupport.setOnline(false)
        val a = TestSupport.startApp(R.id.tab_wallpaper)
        assertEquals(View.GONE, a.view(R.id.ll_rec).visibility)
        a.view(R.id.tv_try_again).performClick()
        assertEquals("请检查网络是否连接!", toast())
        TestSupport.setOnline(true)
        later()
        a.view(R.id.tv_try_again).performClick()
        assertEquals(View.VISIBLE, a.view(R.id.ll_rec).visibility)
        assertEquals(View.GONE, a.view(R.id.ll_no_network).visibility)
    }

    @Test
    fun previewDownloadsOnce() {
        TestSupport.grant(*TestSupport.storage)
        val a = TestSupport.startApp(R.id.tab_wallpaper)
        val w = open(a)
        // A second preview of the same wallpaper is opened before the download, to check later
        // that it learns of the finished file.
        val again = open(a)
        waitFor { (w.view(R.id.iv_photo) as ImageView).drawable != null }
        assertEquals(View.VISIBLE, w.view(R.id.ll_tv_download).visibility)
        w.view(R.id.ll_tv_download).performClick()
        assertEquals(View.VISIBLE, w.view(R.id.ll_download).visibility)
        // Back is consumed while the download runs, so the screen stays open.
        assertTrue(w.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(w.isFinishing)
        waitFor { toast() == "保存成功" }
        // After saving, a media-scanner broadcast announces the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(w.application).broadcastIntents.last().action)
        assertEquals(View.GONE, w.view(R.id.ll_tv_download).visibility)
        assertEquals(View.GONE, w.view(R.id.ll_download).visibility)
        assertTrue(w.view(R.id.ll_back).isEnabled)
        // The earlier preview refuses with a toast, and a newly opened one hides the download
        // button.
        again.view(R.id.ll_tv_download).performClick()
        assertEquals("已下载", toast())
        assertEquals(View.GONE, open(a).view(R.id.ll_tv_download).visibility)
    }

    @Test
    fun downloadRefusedAfterTheAdOrOffline() {
        // With ads on and the storage permission denied, tapping download must lead to the warning
        // dialog. Once offline, it gives the network error toast instead.
        YSky.show = true
        YSky.tagApp = true
        val w = open(TestSupport.startApp(R.id.tab_wallpaper))
        w.view(R.id.ll_tv_download).performClick(); idle()
        val req = shadowOf(w).lastRequestedPermission
        w.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionWarningDialog)
        TestSupport.setOnline(false)
        later()
        w.view(R.id.ll_tv_download).performClick()
        assertEquals("网络连接异常！", toast())
    }

    @Test
    fun setAfterTheAdOnlyOnceDownloaded() {
        TestSupport.grant(*TestSupport.storage)
        YSky.show = true
        YSky.tagApp = true
        val w = open(TestSupport.startApp(R.id.tab_wallpaper))
        // Setting is refused until the wallpaper has been downloaded. After the download it must
        // finish the screen and hand a bitmap to the wallpaper service.
        w.view(R.id.tv_set).performClick(); idle()
        later()
        assertEquals("请下载后再来设置哦", toast())
        download(w)
        later()
        w.view(R.id.tv_set).performClick(); idle()
        later()
        waitFor { w.isFinishing }
        assertEquals("设置成功", toast())
        assertNotNull(SystemWallpaper.bitmap)
    }

    @Test
    fun setFailureKeepsTheScreen() {
        // A refused set must toast the failure, hide the setting panel, re-enable back and keep
        // the screen open.
        SystemWallpaper.refuse = true
        TestSupport.grant(*TestSupport.storage)
        val w = open(TestSupport.startApp(R.id.tab_wallpaper))
        download(w)
        w.view(R.id.tv_set).performClick()
        waitFor { toast() == "设置失败" }
        assertFalse(w.isFinishing)
        assertEquals(View.GONE, w.view(R.id.ll_set).visibility)
        assertTrue(w.view(R.id.ll_back).isEnabled)
    }
}
