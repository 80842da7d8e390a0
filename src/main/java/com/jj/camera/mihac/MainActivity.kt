/*
 * Each tap on one of the three tab labels calls select, which swaps that tab's fragment into
 * fl_main and recolours the labels.
 */
package com.jj.camera.mihac

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.ui.callshow.NewHomeFragment
import com.jj.camera.mihac.ui.camera.MHHomeCameraFragment
import com.jj.camera.mihac.ui.wallp.WallpaperFragment

/**
 * The start: the camera home, the call-show feed and the wallpapers, one tab each.
 */
class MainActivity : BaseMHActivity() {
    private val tabs = listOf(R.id.tab_camera, R.id.tab_callshow, R.id.tab_wallpaper)

    override fun setLayoutId(): Int = R.layout.activity_main

    override fun initV(savedInstanceState: Bundle?) {
        for (id in tabs) {
            findViewById<TextView>(id).setOnClickListener { select(id) }
        }
        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was in fl_main.
        if (savedInstanceState == null) {
            select(R.id.tab_camera)
        }
    }

    override fun initD() {
    }

    private fun select(tab: Int) {
        // A new fragment on every call, so tapping the current tab again restarts it; unmatched
        // ids fall back to the camera home.
        val fragment: Fragment = when (tab) {
            R.id.tab_callshow -> NewHomeFragment()
            R.id.tab_wallpaper -> WallpaperFragment()
            else -> MHHomeCameraFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_main, fragment).commitNow()
        // The chosen tab takes colorAccent and the others grey.
        for (id in tabs) {
            findViewById<TextView>(id).setTextColor(
                if (id == tab) ContextCompat.getColor(this, R.color.colorAccent) else Color.parseColor("#999999")
            )
        }
    }
}
