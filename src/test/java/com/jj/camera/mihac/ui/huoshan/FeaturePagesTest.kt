/*
 * Checks the feature screens under Robolectric. The finish page's next button must move through a
 * fixed cycle of feature types, and a picture picked from the gallery must travel from a home
 * tile, through the display and picture-selection screens, to the finish page. TestSupport starts
 * the app, grants permissions and follows each started activity.
 */
package com.jj.camera.mihac.ui.huoshan

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.jj.camera.mihac.*
import com.jj.camera.mihac.ui.huoshan.camera.MHSelectPictureBaseVMActivity
import com.jj.camera.mihac.ui.huoshan.page.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeaturePagesTest {
    private fun title(page: Activity) = page.findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun nextFollowsCycleAndMissingTypeIsAge() {
        // Each pair is the type extra given and the type the next screen must receive. With null
        // no extra is put, and the page must then show the age title and go on to 4, as type 1
        // does.
        for ((type, next) in listOf(1 to 4, 4 to 8, 8 to 14, 14 to 2, 2 to 1, null to 4)) {
            val intent = Intent(RuntimeEnvironment.getApplication(), MHCameraFinishActivity::class.java)
            type?.let { intent.putExtra("type", it) }
            val page = Robolectric.buildActivity(MHCameraFinishActivity::class.java, intent).setup().get()
            if (type == null) assertEquals("年龄变换", title(page))
            page.findViewById<View>(R.id.ll_next_bg).performClick()
            val started = shadowOf(page).nextStartedActivity
            // A next type of 14 opens picture selection directly, and every other next type opens
            // the display screen.
            val screen = if (next == 14) MHSelectPictureBaseVMActivity::class.java else MHFunctionalDisplayActivity::class.java
            assertEquals(screen.name to next, started.component?.className to started.getIntExtra("type", 0))
            // The page closes itself after starting the next screen, so going back does not return
            // to it.
            assertTrue(page.isFinishing)
        }
    }

    @Test
    fun pickedPictureReachesFinishPage() {
        TestSupport.grant(CAMERA)
        val main = TestSupport.startApp()
        // Taps the home tile tagged "4". The display screen and finish page it leads to must show
        // the same title.
        TestSupport.fragment(main).requireView().findViewWithTag<View>("4").performClick()
        val display = TestSupport.follow(main, MHFunctionalDisplayActivity::class.java)
        assertEquals("百变发型", display.findViewById<TextView>(R.id.tv_display_title).text.toString())
        display.findViewById<View>(R.id.tv_display_start).performClick()
        val select = TestSupport.follow(display, MHSelectPictureBaseVMActivity::class.java)
        select.findViewById<View>(R.id.tv_select_picture).performClick()
        val picker = shadowOf(select).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // Answers the content picker with RESULT_OK and a content URI. That URI must reach the
        // finish page unchanged as its imageUri extra.
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/7")))
        val done = TestSupport.follow(select, MHCameraFinishActivity::class.java)
        assertEquals("content://media/7", done.intent.getStringExtra("imageUri"))
        assertEquals("百变发型", title(done))
        done.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(done.isFinishing)
    }
}
