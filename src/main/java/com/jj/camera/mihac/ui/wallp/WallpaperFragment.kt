/*
 * Shows a horizontal strip of wallpaper categories above a two-column grid of image URLs for the
 * selected category, all taken from a fixed in-memory list. toRefreshGetData checks connectivity
 * and either shows the lists, filling both adapters through getDataList, or shows a no-network
 * panel with a retry button. Tapping a category moves the single selection to it, swaps the grid's
 * data and scrolls to the top. Tapping an image opens WallpaperListActivity with its URL. Both
 * adapters are created in initFView before the first toRefreshGetData call, which the !!
 * dereferences in getDataList depend on.
 */
package com.jj.camera.mihac.ui.wallp

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHFragment
import com.jj.camera.mihac.util.RxUtils
import com.jj.camera.mihac.util.StatusBarUtil
import com.jj.camera.mihac.util.isInternetAvailable
import com.jj.camera.mihac.util.withActivity

import kotlinx.android.synthetic.main.fragment_wallpaper.*

class WallpaperFragment : BaseMHFragment() {

  // Set in initFView and then used with !!, so touching either adapter before initFView runs
  // throws.
  var vTopAdapter: VTopAdapter? = null
  var wallAdapter: WallpaperAdapter? = null

  // Six categories, each starting unselected; getDataList picks the first one when none is
  // selected, and the click handler keeps exactly one isSelect true after any tap.
  val dataList = mutableListOf<WallPaperBean>().apply {
    add(WallPaperBean().apply {
      title = "城市村庄"
      isSelect = false
      wallpapers = mutableListOf<String>().apply {
        add("https://cdn.example/wallpaper/cscz/141.jpg")
        add("https://cdn.example/wallpaper/cscz/168.jpg")
        add("https://cdn.example/wallpaper/cscz/176.jpg")
        add("https://cdn.example/wallpaper/cscz/177.jpg")
        add("https://cdn.example/wallpaper/cscz/182.jpg")
        add("https://cdn.example/wallpaper/cscz/185.jpg")
        add("https://cdn.example/wallpaper/cscz/189.jpg")
        add("https://cdn.example/wallpaper/cscz/190.jpg")
        add("https://cdn.example/wallpaper/cscz/191.jpg")
        add("https://cdn.example/wallpaper/cscz/200.jpg")
      }
    })

    add(WallPaperBean().apply {
      title = "动物壁纸"
      isSelect = false
      wallpapers = mutableListOf<String>().apply {
        add("https://cdn.example/wallpaper/dwbz/106.jpg")
        add("https://cdn.example/wallpaper/dwbz/115.jpg")
        add("https://cdn.example/wallpaper/dwbz/123.jpg")
        add("https://cdn.example/wallpaper/dwbz/133.jpg")
        add("https://cdn.example/wallpaper/dwbz/153.jpg")
        add("https://cdn.example/wallpaper/dwbz/160.jpg")
        add("https://cdn.example/wallpaper/dwbz/165.jpg")
        add("https://cdn.example/wallpaper/dwbz/166.jpg")
        add("https://cdn.example/wallpaper/dwbz/173.jpg")
        add("https://cdn.example/wallpaper/dwbz/198.jpg")
      }
    })

    add(WallPaperBean().apply {
      title = "其他壁纸"
      isSelect = false
      wallpapers = mutableListOf<String>().apply {
        add("https://cdn.example/wallpaper/qtbz/142.jpg")
        add("https://cdn.example/wallpaper/qtbz/143.jpg")
        add("https://cdn.example/wallpaper/qtbz/163.jpg")
        add("https://cdn.example/wallpaper/qtbz/171.jpg")
        add("https://cdn.example/wallpaper/qtbz/174.jpg")
        add("https://cdn.example/wallpaper/qtbz/181.jpg")
        add("https://cdn.example/wallpaper/qtbz/183.jpg")
        add("https://cdn.example/wallpaper/qtbz/184.jpg")
        add("https://cdn.example/wallpaper/qtbz/192.jpg")
      }
    })

    add(WallPaperBean().apply {
      title = "清新花卉"
      isSelect = false
      wallpapers = mutableListOf<String>().apply {
        add("https://cdn.example/wallpaper/qxhh/122.jpg")
        add("https://cdn.example/wallpaper/qxhh/128.jpg")
        add("https://cdn.example/wallpaper/qxhh/145.jpg")
        add("https://cdn.example/wallpaper/qxhh/146.jpg")
        add("https://cdn.example/wallpaper/qxhh/151.jpg")
        add("https://cdn.example/wallpaper/qxhh/155.jpg")
        add("https://cdn.example/wallpaper/qxhh/159.jpg")
        add("https://cdn.example/wallpaper/qxhh/161.jpg")
        add("https://cdn.example/wallpaper/qxhh/162.jpg")
        add("https://cdn.example/wallpaper/qxhh/183.jpg")
      }
    })

    add(WallPaperBean().apply {
      title = "柔和护眼"
      isSelect = false
      wallpapers = mutableListOf<String>().apply {
        add("https://cdn.example/wallpaper/rhhy/105.jpg")
        add("https://cdn.example/wallpaper/rhhy/109.jpg")
        add("https://cdn.example/wallpaper/rhhy/120.jpg")
        add("https://cdn.example/wallpaper/rhhy/129.jpg")
        add("https://cdn.example/wallpaper/rhhy/140.jpg")
        add("https://cdn.example/wallpaper/rhhy/147.jpg")
        add("https://cdn.example/wallpaper/rhhy/157.jpg")
        add("https://cdn.example/wallpaper/rhhy/167.jpg")
        add("https://cdn.example/wallpaper/rhhy/188.jpg")
        add("https://cdn.example/wallpaper/rhhy/196.jpg")
      }
    })

    add(WallPaperBean().apply {
      title = "自然风光"
      isSelect = false
      wallpapers = mutableListOf<String>().apply {
        add("https://cdn.example/wallpaper/zrfg/136.jpg")
        add("https://cdn.example/wallpaper/zrfg/138.jpg")
        add("https://cdn.example/wallpaper/zrfg/152.jpg")
        add("https://cdn.example/wallpaper/zrfg/193.jpg")
        add("https://cdn.example/wallpaper/zrfg/195.jpg")
        add("https://cdn.example/wallpaper/zrfg/197.jpg")
        add("https://cdn.example/wallpaper/zrfg/199.jpg")
      }
    })

  }

  override fun setLayoutResId() = R.layout.fragment_wallpaper

  override fun initFView() {
    StatusBarUtil.setPaddingSmart(requireActivity(), rl_wallpaper_top)

    rcv_sub.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    rcv_sub.adapter = VTopAdapter().also { vTopAdapter = it }
    // A tap on the category that is already selected returns early, so the grid is not reloaded
    // and keeps its scroll position. For example, with index 0 selected, tapping index 2 clears
    // every flag, sets index 2, redraws the strip and loads category 2's URLs into the grid.
    vTopAdapter!!.setOnItemClickListener { adapter, _, position ->
      withActivity(requireActivity()) {}
      // This unchecked cast holds because the strip adapter is only given dataList.
      val data = adapter.data as MutableList<WallPaperBean>
      // Comparing with true treats a null isSelect as not selected rather than throwing.
      if (data[position].isSelect == true) return@setOnItemClickListener
      for (bean in data) {
        bean.isSelect = false
      }
      data[position].isSelect = true
      adapter.notifyDataSetChanged()
      wallAdapter!!.setNewInstance(data[position].wallpapers)

      // Without this, the grid would keep the previous category's scroll offset after its data is
      // replaced.
      rcv_video.scrollToPosition(0)
    }

    rcv_video.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
    wallAdapter = WallpaperAdapter()
    // The footer is added once here, so it stays below whichever category list is loaded later.
    wallAdapter!!.setFooterView(View.inflate(requireContext(), R.layout.item_wallpaper_footer, null))
    rcv_video.adapter = wallAdapter
    wallAdapter!!.setOnItemClickListener { adapter, _, position ->
      withActivity(requireActivity()) {
        // The cast to String holds because the grid is only fed a category's wallpapers list.
        WallpaperListActivity.actionStart(requireActivity(),adapter.data[position] as String)
      }
    }

    // The first load passes no flag, so being offline at startup shows the panel without a toast.
    toRefreshGetData()

    // The retry passes true, so a failed retry also shows a toast.
    RxUtils.doubleClick(tv_try_again, object :  RxUtils.OnEvent {
      override fun onEventClick() {
       toRefreshGetData(true)
      }
    })
  }

  override fun initFData() {
  }

  // The strip is filled first, then a selection is ensured, then the grid shows the selected
  // category. Because the flags live on the beans, a retry keeps the user's earlier choice instead
  // of resetting to the first category. On an empty list nothing is selected and the grid receives
  // null. A bean whose isSelect is null would make the !! inside find throw.
  private fun getDataList() {
    vTopAdapter!!.setNewInstance(dataList)
    if (dataList.find { it.isSelect!! } == null) {
      if (dataList.size > 0) {
        dataList[0].isSelect = true
      }
    }
    wallAdapter!!.setNewInstance(dataList.find { it.isSelect!! }?.wallpapers)

  }

  private fun  getData() {
  }

  // When online, the lists are shown and reloaded. When offline, only the panels are swapped and
  // the adapters keep their current data. An explicit null for isToastIntent would throw at the !!
  // check in the offline branch.
  private fun toRefreshGetData(isToastIntent: Boolean? = false) {
    if (isInternetAvailable()) {
      requireView().findViewById<LinearLayout>(R.id.ll_rec)?.visibility = View.VISIBLE
      requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
      getDataList()
    } else {
      requireView().findViewById<LinearLayout>(R.id.ll_rec)?.visibility = View.GONE
      requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
      if(isToastIntent!!){
        Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
      }
    }
  }

}
