/*
 * initD reads the file-path column of every video in MediaStore, newest added first, into the
 * adapter. Rows show only the file name, while a tap stores the full path.
 */
package com.jj.camera.mihac.ui.callshow

import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.mihac.R
import com.jj.camera.mihac.ui.base.BaseMHActivity
import com.jj.camera.mihac.util.MmkvUtil
import com.jj.camera.mihac.util.StatusBarUtil
import java.io.File

/**
 * The videos on the device (MediaStore). The one tapped becomes the call video ("CallPhoneVideo")
 * and the screen closes with RESULT_OK.
 */
class LocalVideoListActivity : BaseMHActivity() {
    private val videoAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_content_name) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_name, File(item).name)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_content_list
    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_content_top))
        findViewById<TextView>(R.id.tv_title).text = "本地视频"
        findViewById<View>(R.id.tv_back).setOnClickListener { finish() }
        val rcvContent = findViewById<RecyclerView>(R.id.rcv_content)
        rcvContent.layoutManager = LinearLayoutManager(this)
        rcvContent.adapter = videoAdapter
        videoAdapter.setOnItemClickListener { _, _, position ->
            MmkvUtil.set("CallPhoneVideo", videoAdapter.data[position])
            // Leaving through back or tv_back sets no result, so the caller then gets
            // RESULT_CANCELED.
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun initD() {
        val paths = mutableListOf<String>()
        // Runs on the main thread during onCreate; a null cursor leaves the list empty, and use
        // closes the cursor when done.
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Video.Media.DATA),
            null,
            null,
            MediaStore.Video.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column projected; rows without a path are skipped.
                cursor.getString(0)?.let { paths.add(it) }
            }
        }
        videoAdapter.setList(paths)
    }
}
