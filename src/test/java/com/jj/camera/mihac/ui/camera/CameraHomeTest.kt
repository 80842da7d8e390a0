/*
 * Starts MainActivity on the camera home fragment with the chosen permissions and checks its
 * controls: aspect and burst cycling, jigsaw marks, marks drawn into saved pictures, the lens
 * toggle, mark dragging, mark text, and the screens it opens. open() grants, starts the app and
 * keeps the fragment in f. v() looks views up in that fragment, and tap() clicks and then runs the
 * main looper for 100 ms. Saved pictures are counted as insert statements on the shadow content
 * resolver, so albumSaves() rises by one for each picture written to the album.
 */
package com.jj.camera.mihac.ui.camera

import android.Manifest.permission.*
import android.app.Activity
import android.content.*
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.location.*
import android.net.Uri
import android.os.Looper
import android.provider.*
import android.util.Size
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraSelector
import com.jj.camera.mihac.*
import com.jj.camera.mihac.dialog.MHPermissionsTipDialog
import com.jj.camera.mihac.ui.huoshan.camera.MHSelectPictureBaseVMActivity
import com.jj.camera.mihac.ui.huoshan.page.MHFunctionalDisplayActivity
import com.jj.camera.mihac.ui.mine.MHSettingActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraHomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var f: MHHomeCameraFragment

    private fun open(vararg granted: String) {
        TestSupport.grant(*granted)
        activity = TestSupport.startApp()
        f = TestSupport.fragment(activity) as MHHomeCameraFragment
    }

    /**
     * The short default only lets click work run. Countdown tests pass longer spans to control
     * timing.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun v(id: Int): View = f.requireView().findViewById(id)
    private fun tap(id: Int) = v(id).performClick().also { idle() }
    private fun albumSaves() = shadowOf(app.contentResolver).insertStatements.size

    @Test
    fun refusedCameraTipRetriesOrOpensSettings() {
        // CAMERA is not granted here, so the activity asks for it as it starts.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Round one allows a rationale and round two does not. Each round denies the request (-1
        // in the results extra) and then taps the tip dialog's confirm button. Peek leaves round
        // one's re-request queued, and round two takes it as its ask.
        val next = listOf(true, false).map { askable ->
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, askable)
            val ask = shadowOf(activity).nextStartedActivity
            assertArrayEquals(arrayOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
            shadowOf(activity).receiveResult(ask, -1, Intent(ask).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(-1)))
            (ShadowDialog.getLatestDialog() as MHPermissionsTipDialog).findViewById<View>(R.id.tv_tip_sure).performClick()
            shadowOf(activity).peekNextStartedActivity()?.action
        }
        // While a rationale is allowed, confirming asks again. Once it is not, confirming opens
        // the app details settings.
        assertEquals(listOf("android.content.pm.action.REQUEST_PERMISSIONS", Settings.ACTION_APPLICATION_DETAILS_SETTINGS), next)
    }

    @Test
    fun aspectCyclesFromAnyHeight() {
        open(CAMERA)
        val w = f.screenWidth
        // Four taps cycle the height through w, num2 * w, the screen height and num * w.
        val heights = (1..4).map { tap(R.id.home_camera_image_proportion); f.cameraSize.height }
        assertEquals(listOf(w, (f.num2 * w).toInt(), f.screenHeight, (f.num * w).toInt()), heights)
        // Height 7 is not in the cycle, yet the cropping tap still yields num * w, and the preview
        // frame and the selected text colour follow it.
        f.cameraSize = Size(w, 7)
        tap(R.id.home_camera_image_Cropping)
        assertEquals((f.num * w).toInt(), f.cameraSize.height)
        assertEquals(f.cameraSize.height, (v(R.id.home_camera_previewView).parent as View).layoutParams.height)
        assertEquals(app.getColor(R.color.camera_text_selected), (v(R.id.home_camera_image_Cropping) as TextView).currentTextColor)
    }

    @Test
    fun burstCyclesAndShootsAfterCountdown() {
        open(CAMERA)
        val tip = v(R.id.home_camera_tip_continuous_model) as TextView
        // Taps cycle the count 5, 10, 1. The mark shows only in single-shot mode, where the tip
        // text is empty.
        for ((times, text) in listOf(5 to "5张连拍模式", 10 to "10张连拍模式", 1 to "")) {
            tap(R.id.home_camera_image_continuous)
            assertEquals(times to text, f.photographTimes to tip.text.toString())
            assertEquals(times == 1, v(R.id.home_camera_mark).visibility == View.VISIBLE)
        }
        // One more tap returns the count to 5. Nothing is saved after 2.5 s of countdown, five
        // pictures are saved by 8.5 s, and then the mode resets and the camera cache dir is left
        // empty.
        tap(R.id.home_camera_image_continuous)
        tap(R.id.home_camera_take)
        idle(2500)
        assertEquals(0, albumSaves())
        idle(6000)
        assertEquals(5, albumSaves())
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertEquals(1, f.photographTimes)
        assertEquals(View.GONE, v(R.id.home_camera_tip_continuous).visibility)
        assertTrue(f.requireContext().cacheDir.resolve("camera").listFiles().isNullOrEmpty())
    }

    @Test
    fun jigsawShowsItsMarksAndReturns() {
        open(CAMERA)
        tap(R.id.home_camera_image_jigsaw)
        // Jigsaw sets photographType to 1, hides preview_all and shows the first mark. Palaces
        // moves to the next mark, and return sets the type back to 0 and drops cameraView.
        assertEquals(1, f.photographType)
        assertEquals(View.GONE, v(R.id.home_camera_preview_all).visibility)
        assertEquals(View.VISIBLE, f.cameraView!!.findViewById<View>(R.id.fl_love_mark).visibility)
        tap(R.id.home_camera_image_palaces)
        assertEquals(View.VISIBLE, f.cameraView!!.findViewById<View>(R.id.fl_shuai_mark).visibility)
        assertEquals(View.GONE, f.cameraView!!.findViewById<View>(R.id.fl_love_mark).visibility)
        tap(R.id.home_camera_jigsaw_return)
        assertEquals(0 to null, f.photographType to f.cameraView)
        assertEquals(View.VISIBLE, v(R.id.home_camera_preview_all).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachMarkTypeIsDrawnOnSavedPicture() {
        open(CAMERA)
        val marks = listOf(R.id.home_camera_mark, R.id.fl_love_mark, R.id.fl_shuai_mark, R.id.fl_meng_mark,
            R.id.fl_mei_mark, R.id.fl_gui_mark, R.id.fl_qin_mark)
        for (type in 0..6) {
            val out = ByteArrayOutputStream()
            // The n-th save is expected at id n, so this captures the bytes of this round's
            // picture.
            shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/${type + 1}"), out)
            // Type 1 enters jigsaw, and each later type taps palaces once more to reach the next
            // entry in marks.
            if (type == 1) tap(R.id.home_camera_image_jigsaw) else if (type > 1) tap(R.id.home_camera_image_palaces)
            tap(R.id.home_camera_take)
            assertEquals(type + 1, albumSaves())
            val mark = (if (type == 0) f.view else f.cameraView)!!.findViewById<View>(marks[type])
            val picture = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
            val at = IntArray(2).also { mark.getLocationInWindow(it) }
            val origin = IntArray(2).also { (v(R.id.home_camera_previewView).parent as View).getLocationInWindow(it) }
            // The sample point is 3 px inside the mark's top-left corner, mapped to picture
            // coordinates by subtracting the preview frame's window position.
            val px = picture.getPixel(at[0] - origin[0] + 3, at[1] - origin[1] + 3)
            val bg = picture.getPixel(1, picture.height - 2)
            val c = (mark.background as ColorDrawable).color
            // Each channel (shifts 16, 8, 0) must be within 40 of the mark colour blended over the
            // background by alpha a. For example, a = 0.5, mark 200 and background 100 give 150.
            val a = (c ushr 24) / 255f
            assertTrue("type $type", listOf(16, 8, 0).all { s ->
                Math.abs((px shr s and 255) - ((c shr s and 255) * a + (bg shr s and 255) * (1 - a))) < 40 })
        }
        idle(600)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun toggleSwitchesLens() {
        open(CAMERA)
        val preview = v(R.id.home_camera_previewView)
        // The preview's background colour is recorded so the test can see it change when the lens
        // switches.
        val back = (preview.background as ColorDrawable).color
        tap(R.id.home_camera_toggle)
        assertSame(CameraSelector.DEFAULT_FRONT_CAMERA, f.cameraSelector)
        assertNotEquals(back, (preview.background as ColorDrawable).color)
    }

    @Test
    fun markDragIsClamped() {
        open(CAMERA)
        val mark = v(R.id.home_camera_mark)
        val frame = mark.parent as View
        // Each drag is a DOWN at (50, 50) followed by a MOVE offset by (dx, dy).
        fun drag(dx: Float, dy: Float) = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f).forEach { (a, k) ->
            mark.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 50 + k * dx, 50 + k * dy, 0))
        }
        drag(-5000f, 5000f)
        // A huge drag clamps to the bottom-left corner, frame height minus mark height.
        assertEquals(0 to frame.layoutParams.height - mark.measuredHeight, f.curMode!!.left to f.curMode!!.top)
        drag(5000f, -5000f)
        assertEquals(frame.layoutParams.width - mark.measuredWidth to 0, f.curMode!!.left to f.curMode!!.top)
        drag(-10f, 20f)
        // Moves are relative to the current position, so from the top-right corner (-10, 20) lands
        // 10 px left and 20 px down.
        assertEquals(frame.layoutParams.width - mark.measuredWidth - 10 to 20, f.curMode!!.left to f.curMode!!.top)
    }

    @Test
    fun markStyleAndLocation() {
        open(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.5 })
        tap(R.id.ll_weizhi)
        val place = v(R.id.tv_mark_place) as TextView
        // The simulated fix is shown with four decimals for each coordinate.
        assertEquals("30.2500, 120.5000", place.text.toString())
        assertTrue((v(R.id.tv_mark_time) as TextView).text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        tap(R.id.ll_shuiyin)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Choosing list item 1 in the style dialog hides the place line.
        assertEquals(View.GONE, place.visibility)
    }

    @Test
    fun albumSettingsAndFeaturesOpen() {
        open(CAMERA)
        val shadow = shadowOf(activity)
        tap(R.id.home_camera_album)
        val chooser = TestSupport.follow(activity, MHChoosePictureActivity::class.java)
        // The chooser asks for a result with ACTION_GET_CONTENT. Returning a picture URI leaves it
        // open.
        val picker = shadowOf(chooser).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertFalse(chooser.isFinishing)
        tap(R.id.home_camera_setting)
        assertEquals(MHSettingActivity::class.java.name, shadow.nextStartedActivity.component?.className)
        val funcs = v(R.id.home_camera_funcs)
        // Each tile is found by its tag, opens its screen, and passes the tag's number as the type
        // extra.
        for ((tag, screen) in listOf("1" to MHFunctionalDisplayActivity::class.java, "14" to MHSelectPictureBaseVMActivity::class.java)) {
            funcs.findViewWithTag<View>(tag).performClick()
            val next = shadow.nextStartedActivity
            assertEquals(screen.name to tag.toInt(), next.component?.className to next.getIntExtra("type", 0))
        }
    }
}
