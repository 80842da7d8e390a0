/*
 * Drives the call-show tab of MainActivity under Robolectric and checks NewHomeFragment against
 * the data the stub server returns. Each test first calls open(), which waits until the adapter
 * holds the expected number of items and then runs the main looper with settle(). Tests then click
 * views, drive SmartRefreshLayout or post EventBus messages, and assert on the adapter, on views,
 * on toasts and on started activities. Tests that need different data set the stubserver.data
 * property to a temporary directory and clear it in finally, so later tests see the default data
 * again.
 */
package com.jj.camera.mihac.ui.callshow

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gzh.base.YSky
import com.jj.camera.mihac.MainActivity
import com.jj.camera.mihac.R
import com.jj.camera.mihac.TestSupport
import com.jj.camera.mihac.util.MmkvUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The call-show feed (NewHomeFragment) from MainActivity's tab, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * Set by open(); view(), click(main, …) and every assertion read from it, so open() must run
     * first in each test.
     */
    private lateinit var main: MainActivity
    private lateinit var feed: NewHomeFragment

    /**
     * The wait value is the adapter size to wait for. Null skips the wait, for tests where the
     * list never fills or fills only after a retry. The default of 10 is one page, as the
     * load-more test shows (10, then 20, then 23).
     */
    private fun open(wait: Int? = 10) {
        main = TestSupport.startApp(R.id.tab_callshow)
        feed = TestSupport.fragment(main) as NewHomeFragment
        // This waits on the adapter's data, not on the layout, so the settle() that follows is
        // needed before item() can find laid-out view holders.
        wait?.let { n -> TestSupport.waitFor { feed.videoMPListAdapter!!.data.size == n } }
        settle()
    }

    /** Runs the main looper past delayed work (animations, layout, the double-tap window). */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * The settle() after the click lets posted work, dialogs and toasts run before the caller
     * asserts.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    /**
     * The !! throws when the position has no view holder, which happens when it is not laid out or
     * is off screen, so callers settle first.
     */
    private fun RecyclerView.item(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    private fun <T : View> view(id: Int): T = main.findViewById(id)

    /**
     * Runs after every test, so a test that turns both flags on
     * (adBlockFollowsTheFlagsAndReloadsOnReturn) does not pass them on to the next test.
     */
    @After
    fun adsOff() {
        YSky.show = false
        YSky.tagApp = false
    }

    @Test
    fun firstLoadShowsHotColumnInGrid() {
        open()
        // Ids are listed in the order new, hot, cool. The grid's first item comes from the hot
        // column.
        assertEquals(listOf("318630", "318631", "318640"), listOf(feed.subNewId, feed.subHotId, feed.subCoolId))
        assertEquals("星空漫步", view<RecyclerView>(R.id.rcv_video).item(0).findViewById<TextView>(R.id.tv_video_name).text)
    }

    @Test
    fun loadMoreAppendsUntilShortPageAndRefreshStartsOver() {
        open()
        val layout = view<SmartRefreshLayout>(R.id.refreshLayout)
        // Each autoLoadMore appends one page: 10 becomes 20, then 23. The wait also requires
        // RefreshState.None, because autoLoadMore is refused while a load is still running.
        for (n in listOf(20, 23)) {
            assertTrue(layout.autoLoadMore())
            // settle() runs inside the condition, so main-looper work posted by the load runs
            // between checks.
            TestSupport.waitFor { settle(); feed.videoMPListAdapter!!.data.size == n && layout.state == RefreshState.None }
        }
        assertEquals("7023", feed.videoList.last().id)
        // The last page is short (3 items), so loading more is no longer offered. autoRefresh then
        // replaces the list with the first page of 10.
        assertFalse(layout.autoLoadMore())
        assertTrue(layout.autoRefresh())
        TestSupport.waitFor { feed.videoMPListAdapter!!.data.size == 10 }
    }

    @Test
    fun withoutTagColumnNoListLoads() {
        val dir = Files.createTempDirectory("data").toFile()
        // The copied content.json has 318629 replaced, so the first request (launch1) completes
        // without a hot column. As a result subHotId stays null and launch2 is never created.
        File(dir, "content.json").writeText(File("stubs/server-data/content.json").readText().replace("318629", "1"))
        System.setProperty("stubserver.data", dir.path)
        try {
            open(null)
            TestSupport.waitFor { feed.launch1?.isCompleted == true }
            assertNull(feed.subHotId)
            assertNull(feed.launch2)
        } finally {
            System.clearProperty("stubserver.data")
        }
    }

    @Test
    fun offlineShowsNoNetworkAndRetryChecksAgain() {
        // While offline no list can load, so open(null) does not wait.
        TestSupport.setOnline(false)
        open(null)
        assertEquals(View.GONE, view<View>(R.id.rcv_video).visibility)
        // The first retry happens while still offline and only shows the toast. The second retry,
        // once online, hides the no-network view and loads the first page.
        click(main, R.id.tv_try_again)
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        TestSupport.setOnline(true)
        click(main, R.id.tv_try_again)
        assertEquals(View.GONE, view<View>(R.id.ll_no_network).visibility)
        TestSupport.waitFor { feed.videoMPListAdapter!!.data.size == 10 }
    }

    @Test
    fun columnRequestTimeoutShowsTheRetryView() {
        val dir = Files.createTempDirectory("data").toFile()
        val data = File(dir, "content.json")
        // A pipe with no writer: the server's answer waits past the client's read timeout.
        assertEquals(0, ProcessBuilder("mkfifo", data.path).start().waitFor())
        System.setProperty("stubserver.data", dir.path)
        try {
            open(null)
            // The long wait has to outlast the client's read timeout, because the retry view
            // appears only after the request fails.
            TestSupport.waitFor(25000) { view<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        } finally {
            System.clearProperty("stubserver.data")
            // Opening the pipe for writing and then closing it ends the server's pending read with
            // end-of-file, so its request is released.
            RandomAccessFile(data, "rw").close()
        }
        // The retry happens after the property is cleared, so it reads the default data and fills
        // the first page of 10.
        assertEquals(View.GONE, view<View>(R.id.rcv_video).visibility)
        click(main, R.id.tv_try_again)
        TestSupport.waitFor { feed.videoMPListAdapter!!.data.size == 10 }
    }

    @Test
    fun columnsOpenItemVideoActivityWithTheirVideos() {
        open()
        // Two views, iv_hot and tv_recommend_video, open the same column 318631 under different
        // names.
        val columns = mapOf(R.id.iv_new to "318630 最新", R.id.iv_hot to "318631 最热",
            R.id.tv_recommend_video to "318631 精品推荐", R.id.iv_cool to "318640 炫酷")
        for ((id, column) in columns) {
            click(main, id)
            // Peek leaves each intent queued. The intent from the last click (318640) is the one
            // that follow opens below, as the title check confirms.
            val intent = shadowOf(main).peekNextStartedActivity()
            assertEquals(column, intent.getStringExtra("subid") + " " + intent.getStringExtra("name"))
        }
        val item = TestSupport.follow(main, ItemVideoActivity::class.java)
        assertEquals("炫酷", item.findViewById<TextView>(R.id.tv_title).text)
        val grid = item.findViewById<RecyclerView>(R.id.rcv_video)
        // That column holds 5 videos. Tapping item 1 opens the pager.
        TestSupport.waitFor { grid.adapter!!.itemCount == 5 }
        settle()
        grid.item(1).performClick()
        assertEquals(VideoListActivity::class.java.name, shadowOf(item).nextStartedActivity.component!!.className)
    }

    @Test
    fun classifyListsTagColumnsAndOpensOne() {
        open()
        click(main, R.id.iv_classify)
        val classify = TestSupport.follow(main, ClassifyVideoActivity::class.java)
        val list = classify.findViewById<RecyclerView>(R.id.rcv_content)
        // The classify screen lists 4 tag columns. Tapping the first opens column 318640.
        TestSupport.waitFor { list.adapter!!.itemCount == 4 }
        settle()
        list.item(0).performClick()
        val item = TestSupport.follow(classify, ItemVideoActivity::class.java)
        assertEquals("炫酷", item.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("318640", item.intent.getStringExtra("subid"))
    }

    @Test
    fun grantedLocalVideoBecomesTheCallVideo() {
        // Storage is granted and one MediaStore video row is inserted, so the local list has an
        // item 0.
        TestSupport.grant(*TestSupport.storage)
        RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Video.Media.DISPLAY_NAME, "mine.mp4") })
        open(null)
        click(main, R.id.tv_local_video)
        val local = TestSupport.follow(main, LocalVideoListActivity::class.java)
        settle()
        local.findViewById<RecyclerView>(R.id.rcv_content).item(0).performClick()
        // The saved path is built from the inserted row named mine.mp4.
        assertTrue(MmkvUtil.getString("CallPhoneVideo")!!.contains("/Movies/mine"))
        assertEquals(Activity.RESULT_OK, shadowOf(local).resultCode)
        assertTrue(local.isFinishing)
    }

    @Test
    fun deniedStorageShowsTheWarning() {
        open(null)
        click(main, R.id.tv_local_video)
        // Nothing is granted, so the click requests permission. The test then answers with every
        // requested permission denied.
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        settle()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionWarningDialog)
    }

    @Test
    fun tappingAVideoOpensTheVideoList() {
        open()
        view<RecyclerView>(R.id.rcv_video).item(1).performClick()
        settle()
        assertEquals(VideoListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun adBlockFollowsTheFlagsAndReloadsOnReturn() {
        open(null)
        // Both flags are off here, so the container is hidden.
        assertEquals(View.GONE, view<View>(R.id.fl_a_container).visibility)
        click(main, R.id.iv_hot)
        YSky.show = true
        YSky.tagApp = true
        // The test returns from the column screen with the flags now on. That return makes the
        // fragment show the container.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(View.VISIBLE, view<View>(R.id.fl_a_container).visibility)
    }

    @Test
    fun setCallPhoneEventMarksTheSavedVideo() {
        open()
        val grid = view<RecyclerView>(R.id.rcv_video)
        // Saving the path alone does not redraw the grid: item 1 stays unmarked until the
        // setCallPhone event is posted, and then only item 1 is marked.
        MmkvUtil.set("CallPhoneVideo", VideoDownloader.getVideoPath(feed.videoList[1].url))
        settle()
        assertEquals(View.GONE, grid.item(1).findViewById<View>(R.id.tv_video_set).visibility)
        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
        settle()
        assertEquals(View.VISIBLE, grid.item(1).findViewById<View>(R.id.tv_video_set).visibility)
        assertEquals(View.GONE, grid.item(0).findViewById<View>(R.id.tv_video_set).visibility)
    }
}
