package com.jj.camera.mihac.ui.callshow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list it shares with its owner: a subclass makes its holder
 * (onCreateHolder, with getViewByRes) and binds each item (onHolder).
 */
abstract class CSBaseRecAdapter<T, VH : CSBaseRecViewHolder>(private val list: List<T>?) :
    RecyclerView.Adapter<VH>() {
    lateinit var context: Context
    private var parent: ViewGroup? = null

    abstract fun onCreateHolder(): VH

    abstract fun onHolder(viewHolder: VH?, item: T?, position: Int)

    fun getViewByRes(res: Int): View = LayoutInflater.from(context).inflate(res, parent, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        this.parent = parent
        return onCreateHolder()
    }

    override fun onBindViewHolder(holder: VH, position: Int) = onHolder(holder, list?.get(position), position)

    override fun getItemCount() = list?.size ?: 0
}

open class CSBaseRecViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
