/*
 * Opens VideoListActivity the way the feed does and checks playback, paging, muting, downloading,
 * and setting a video as call show or ring. open() fetches page 0 of column 318631 with the feed's
 * request unless a list is passed, keeps that same list in feed, starts the pager and follows it.
 * The activity appends later pages to that list. Views on a page are reached through
 * page(position), which needs the position bound, so swipe() and click() run the main looper
 * around each action. Network state, storage and write-settings permission, and the default dialer
 * are set through Robolectric shadows in each test.
 */
package com.jj.camera.mihac.ui.callshow

import android.app.Activity
import android.content.ContentValues
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.ResolveInfo
import android.media.RingtoneManager
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.gzh.base.YSky
import com.jj.camera.mihac.R
import com.jj.camera.mihac.TestSupport
import com.jj.camera.mihac.api.MHRetrofitClient
import com.jj.camera.mihac.util.MmkvUtil
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlinx.coroutines.runBlocking
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoListActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same list handed to actionStart. Because the pager appends to it,
     * nearTheEndAppendsPagesUntilAShortOne reads its size to see pages arrive.
     */
    private lateinit var feed: MutableList<VideoListBean.DataDTO>

    @After
    fun tearDown() {
        YSky.show = false
        YSky.tagApp = false
    }

    /** Page [px] of column 最热 (23 videos: pages of 10, 10, 3), fetched as the feed fetches it. */
    private fun feedPage(px: Int) = runBlocking {
        val params = mapOf<String, Any>("a" to app.getString(R.string.api_key), "id" to "318631", "px" to px, "ps" to 10, "tc" to "t")
        // runBlocking makes the suspend call finish on the test thread. data!! fails the test if
        // no data comes back. toMutableList gives the pager a list it can append to.
        MHRetrofitClient(4).service.getVideoList(params).data!!.toMutableList()
    }

    /** Opens the pager as the feed does, with the feed's list, at [position]. */
    private fun open(position: Int = 0, list: MutableList<VideoListBean.DataDTO>? = null): VideoListActivity {
        val main = TestSupport.startApp()
        feed = list ?: feedPage(0)
        VideoListActivity.actionStart(main, feed, position, "318631", 0)
        // settle() lets the first page bind and start playing before the caller looks at it.
        return TestSupport.follow(main, VideoListActivity::class.java).also { settle() }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun VideoListActivity.pager() = findViewById<RecyclerView>(R.id.rcv_video_list)

    /**
     * The cast fails when the position has no bound holder, for example when it is off screen.
     */
    private fun VideoListActivity.page(position: Int) =
        pager().findViewHolderForAdapterPosition(position) as VideoListActivity.VideoViewHolderMP

    private fun VideoListActivity.swipe(position: Int) {
        // The smooth scroll only moves once the looper runs, so settle() lets it reach and snap to
        // the page.
        pager().smoothScrollToPosition(position)
        settle()
    }

    /** Taps [view] once its double-tap guard (1 s) has passed, and lets the screen settle. */
    private fun click(view: View) {
        settle()
        view.performClick()
        settle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Clicks the confirm button of whichever dialog was shown last.
     */
    private fun sure() = click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure))

    /**
     * The setting dialog appears only after the video download finishes, so this waits instead of
     * asserting at once.
     */
    private fun awaitSetDialog() = TestSupport.waitFor { (ShadowDialog.getLatestDialog() as? CSSetTingShowDialog)?.isShowing == true }

    private fun waitForToast(text: String) = TestSupport.waitFor { toast() == text }

    /**
     * MODE_ERRORED makes the app's write-settings check fail. The tests show the pager then
     * opening ACTION_MANAGE_WRITE_SETTINGS.
     */
    private fun setWriteSettings(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
    )

    @Test
    fun onePagePlaysAtATime() {
        val pager = open()
        val first = pager.page(0).jz_video
        // Opening the pager starts page 0, so its player is the current one.
        assertSame(first, Jzvd.CURRENT_JZVD)
        pager.swipe(1)
        assertSame(pager.page(1).jz_video, Jzvd.CURRENT_JZVD)
        // Swiping to page 1 returns the previous player to STATE_NORMAL, so only one page plays at
        // a time.
        assertEquals(Jzvd.STATE_NORMAL, first.state)
        // While offline, swiping shows the network toast and the new page does not become the
        // current player.
        TestSupport.setOnline(false)
        pager.swipe(2)
        assertEquals("网络连接异常！", toast())
        assertNotSame(pager.page(2).jz_video, Jzvd.CURRENT_JZVD)
    }

    @Test
    fun dragThatSnapsBackKeepsThePageOnScreen() {
        val pager = open()
        pager.swipe(3)
        pager.swipe(1)
        // Partway towards the launch page, which is bound again, then back.
        pager.pager().scrollBy(0, -100)
        // Scrolling back by the same 100 px snaps to page 1 again. That page must still be the
        // current player, and its overlay must still respond.
        pager.pager().smoothScrollBy(0, 100)
        settle()
        val page = pager.page(1)
        assertSame(page.jz_video, Jzvd.CURRENT_JZVD)
        click(page.tv_show)
        assertEquals(View.VISIBLE, page.ll_set.visibility)
    }

    @Test
    fun muteAfterWriteSettingsAndRestoredOnOpen() {
        val pager = open()
        val voice = pager.findViewById<View>(R.id.iv_voice)
        TestSupport.setOnline(false)
        // While offline, the mute tap only shows the toast.
        click(voice)
        assertEquals("网络连接异常！", toast())
        TestSupport.setOnline(true)
        // Without write-settings permission, the mute setting is not saved and the settings screen
        // is opened instead.
        setWriteSettings(false)
        click(voice)
        assertFalse(MmkvUtil.getBoolean("isNoVoice"))
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(pager).nextStartedActivity.action)
        setWriteSettings(true)
        click(voice)
        assertTrue(MmkvUtil.getBoolean("isNoVoice"))
        // Muting sets MyVideoPlayer.level to 0. A fresh pager reads isNoVoice and shows the
        // voice_no icon.
        assertEquals(0, MyVideoPlayer.level)
        val again = open()
        assertEquals(R.mipmap.voice_no, shadowOf(again.findViewById<android.widget.ImageView>(R.id.iv_voice).drawable).createdFromResId)
    }

    @Test
    fun nearTheEndAppendsPagesUntilAShortOne() {
        val pager = open(7)
        // Reaching page 8 of 10 appends page 1 (20 items). Reaching page 18 appends the short page
        // 2 (23 items), and because a short page clears isCanScroll, page 21 requests nothing
        // more.
        pager.swipe(8)
        TestSupport.waitFor { feed.size == 20 }
        assertEquals(20, pager.pager().adapter!!.itemCount)
        pager.swipe(18)
        TestSupport.waitFor { feed.size == 23 }
        assertFalse(pager.isCanScroll)
        pager.swipe(21)
        // waitFor cannot prove that nothing arrives, so the sleep gives any stray request time to
        // land before the size check.
        Thread.sleep(500)
        settle()
        assertEquals(23, feed.size)
    }

    @Test
    fun previewOverlayAndSetPage() {
        val pager = open()
        val page = pager.page(0)
        // tv_show opens the preview (ll_set shown, rl_show hidden). iv_refuse closes it, iv_bg
        // opens it again, and iv_accept brings rl_show back.
        click(page.tv_show)
        assertEquals(View.VISIBLE, page.ll_set.visibility)
        assertEquals(View.GONE, page.rl_show.visibility)
        click(page.iv_refuse)
        assertEquals(View.GONE, page.ll_set.visibility)
        click(page.iv_bg)
        assertEquals(View.VISIBLE, page.ll_set.visibility)
        click(page.iv_accept)
        assertEquals(View.VISIBLE, page.rl_show.visibility)
        // Once the saved path matches page 0's video, tapping iv_bg rebinds the page as already
        // set: disabled, with tv_set hidden.
        MmkvUtil.set("CallPhoneVideo", VideoDownloader.getVideoPath(feed[0].url))
        click(page.iv_bg)
        assertEquals("已设定", page.tv_show.text)
        assertFalse(page.tv_show.isEnabled)
        assertEquals(View.GONE, page.tv_set.visibility)
    }

    @Test
    fun downloadShowsPanelThenSplits() {
        val pager = open()
        val url = feed[0].url
        TestSupport.grant(*TestSupport.storage)
        // There is no settle(), so the assertions see the download while it is still running: the
        // panel is shown, ll_back is disabled and the back key is consumed.
        pager.page(0).tv_downlaod_video.performClick()
        assertEquals(View.VISIBLE, pager.findViewById<View>(R.id.ll_download).visibility)
        assertFalse(pager.findViewById<View>(R.id.ll_back).isEnabled)
        assertTrue(pager.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        waitForToast("下载成功")
        assertEquals(View.GONE, pager.findViewById<View>(R.id.ll_download).visibility)
        assertTrue(File(VideoDownloader.getAudioPath(url)).length() > 0)
        // After the download the audio file is non-empty and smaller than the video, which shows
        // the audio was split out.
        assertTrue(File(VideoDownloader.getVideoPath(url)).length() > File(VideoDownloader.getAudioPath(url)).length())
        ShadowToast.reset()
        // The toast was just reset. This click shows the success toast without any wait, because
        // the file already exists.
        click(pager.page(0).tv_downlaod_video)
        assertEquals("下载成功", toast())
    }

    @Test
    fun downloadBranches() {
        // One URL points to an image and the other to a video that does not exist, covering the
        // processing-failure and download-failure paths.
        val bad = VideoListBean.DataDTO().apply { url = "https://cdn.example/poster/1.jpg" }
        val missing = VideoListBean.DataDTO().apply { url = "https://cdn.example/video/none.mp4" }
        val pager = open(0, mutableListOf(bad, missing))
        TestSupport.setOnline(false)
        click(pager.page(0).tv_downlaod_video)
        assertEquals("网络连接异常！", toast())
        TestSupport.setOnline(true)
        click(pager.page(0).tv_downlaod_video)
        val request = shadowOf(pager).lastRequestedPermission
        // The answer denies two permissions, the number of entries in TestSupport.storage as
        // requested here. Denial leads to the warning dialog.
        pager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { -1 })
        settle()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionWarningDialog)
        TestSupport.grant(*TestSupport.storage)
        click(pager.page(0).tv_downlaod_video)
        // With storage granted, the image URL fails at the processing step.
        waitForToast("视频处理失败！")
        pager.swipe(1)
        pager.page(1).tv_downlaod_video.performClick()
        assertEquals(View.VISIBLE, pager.findViewById<View>(R.id.ll_download).visibility)
        // The missing video shows the panel, which then hides again. The back button is re-enabled
        // and no video file is left behind.
        TestSupport.waitFor { pager.findViewById<View>(R.id.ll_download).visibility == View.GONE }
        assertTrue(pager.findViewById<View>(R.id.ll_back).isEnabled)
        assertFalse(File(VideoDownloader.getVideoPath(missing.url)).exists())
    }

    @Test
    fun setAsCallShowKeepsOneHistoryEntry() {
        // With the app as default dialer, setting goes straight to download and then the setting
        // dialog.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        val pager = open()
        TestSupport.grant(*TestSupport.storage)
        click(pager.page(0).tv_set)
        awaitSetDialog()
        sure()
        // Confirming stores both the ring and the video paths for page 0.
        assertEquals(VideoDownloader.getAudioPath(feed[0].url), MmkvUtil.getString("CallShowRing"))
        assertEquals(VideoDownloader.getVideoPath(feed[0].url), MmkvUtil.getString("CallPhoneVideo"))
        assertEquals("已设定", pager.page(0).tv_show.text)
        pager.swipe(1)
        click(pager.page(1).tv_set)
        awaitSetDialog()
        sure()
        pager.swipe(0)
        // Re-setting page 0 with the flags on goes through CSToShowDialog first and then the
        // setting dialog.
        YSky.show = true
        YSky.tagApp = true
        click(pager.page(0).tv_set)
        assertTrue(ShadowDialog.getLatestDialog() is CSToShowDialog)
        sure()
        assertTrue(ShadowDialog.getLatestDialog() is CSSetTingShowDialog)
        sure()
        // History holds page 0 and page 1 once each, in that order. Re-setting page 0 adds no
        // duplicate, and it becomes the call video again.
        assertEquals(listOf(feed[0].id, feed[1].id), ShowResultUtils.getHistoryList().map { it.id })
        assertEquals(VideoDownloader.getVideoPath(feed[0].url), MmkvUtil.getString("CallPhoneVideo"))
    }

    @Test
    fun notDefaultDialerAsksAndRefusalIsShown() {
        val pager = open()
        TestSupport.grant(*TestSupport.storage)
        click(pager.page(0).tv_set)
        // The app is not the default dialer and nothing handles ACTION_CHANGE_DEFAULT_DIALER, so
        // only the toast appears.
        waitForToast("该手机暂不支持设置默认电话应用！")
        val change = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
        shadowOf(app.packageManager).addResolveInfoForIntent(change, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "android"; name = "Dialer" }
        })
        click(pager.page(0).tv_set)
        val asked = shadowOf(pager).nextStartedActivityForResult
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, asked.intent.action)
        // Once a handler exists, the pager asks for a result. Cancelling that request shows the
        // refusal dialog.
        shadowOf(pager).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        settle()
        val refused = ShadowDialog.getLatestDialog()
        assertTrue(refused.findViewById<TextView>(R.id.tv_dialog_msg).text.startsWith("未获得"))
    }

    @Test
    fun ringControlSetsTheRingAfterWriteSettings() {
        val pager = open()
        TestSupport.grant(*TestSupport.storage)
        setWriteSettings(false)
        click(pager.page(0).tv_ring_zz)
        // Without write-settings permission, the ring control opens the settings screen first.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(pager).nextStartedActivity.action)
        setWriteSettings(true)
        settle()
        pager.page(0).tv_ring_zz.performClick()
        // Withdrawn while the video downloads: the ring step asks again, for a result.
        setWriteSettings(false)
        TestSupport.waitFor { shadowOf(pager).peekNextStartedActivity()?.action == Settings.ACTION_MANAGE_WRITE_SETTINGS }
        setWriteSettings(true)
        shadowOf(pager).receiveResult(shadowOf(pager).nextStartedActivity, Activity.RESULT_OK, null)
        settle()
        // The granted result lets the ring step set the default ringtone.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
        sure()
        assertEquals(VideoDownloader.getAudioPath(feed[0].url), MmkvUtil.getString("CallShowRing"))
        // Setting only the ring adds no history entry.
        assertTrue(ShowResultUtils.getHistoryList().isEmpty())
    }

    @Test
    fun videoControlMakesAPickedLocalVideoTheCallVideo() {
        TestSupport.grant(*TestSupport.storage)
        setWriteSettings(true)
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Video.Media.DISPLAY_NAME, "mine.mp4") })
        // The call video is preset to page 0's video, so the feed marks item 0 and the pager shows
        // the page as set.
        MmkvUtil.set("CallPhoneVideo", VideoDownloader.getVideoPath(feedPage(0)[0].url))
        val main = TestSupport.startApp(R.id.tab_callshow)
        val home = TestSupport.fragment(main) as NewHomeFragment
        TestSupport.waitFor { home.videoMPListAdapter!!.data.size == 10 }
        fun marked() = main.findViewById<RecyclerView>(R.id.rcv_video).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.tv_video_set).visibility
        assertEquals(View.VISIBLE, marked())
        VideoListActivity.actionStart(main, home.videoList, 0)
        val pager = TestSupport.follow(main, VideoListActivity::class.java).also { settle() }
        assertEquals("已设定", pager.page(0).tv_show.text)
        click(pager.page(0).tv_video_zz)
        val asked = shadowOf(pager).nextStartedActivityForResult
        assertEquals(pager.REQUEST_CODE_GENERAL_LOCAL_SET_SUCCESS, asked.requestCode)
        // Robolectric does not launch activities started for a result, so the local list is built
        // from the requested intent.
        val local = Robolectric.buildActivity(LocalVideoListActivity::class.java, asked.intent).setup().get()
        settle()
        local.findViewById<RecyclerView>(R.id.rcv_content).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The picked item sets the local activity's result, which is handed back to the pager.
        shadowOf(pager).receiveResult(asked.intent, shadowOf(local).resultCode, null)
        settle()
        assertTrue(MmkvUtil.getString("CallPhoneVideo")!!.contains("/Movies/mine"))
        assertEquals("预览", pager.page(0).tv_show.text)
        // After the pick, the page shows the preview label again and the feed's mark on item 0 is
        // cleared.
        assertEquals(View.GONE, marked())
    }
}
