package com.lanvaro.longhubang.ui.bullscatter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.lanvaro.longhubang.databinding.ItemLoadingFooterBinding

/**
 * 牛散列表共用的适配器：点击回调、分页追加，底部可显示加载更多
 */
abstract class LoadMoreAdapter<T, B : ViewBinding> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<T>()
    private var onItemClickListener: ((T) -> Unit)? = null
    private var loadingMore = false

    class ItemViewHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)
    class FooterViewHolder(binding: ItemLoadingFooterBinding) : RecyclerView.ViewHolder(binding.root)

    abstract fun inflateItem(inflater: LayoutInflater, parent: ViewGroup): B

    abstract fun bind(binding: B, item: T)

    fun setOnItemClickListener(listener: (T) -> Unit) {
        onItemClickListener = listener
    }

    // 复制一份数据，避免与调用方的列表共用
    fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: List<T>) {
        val start = items.size
        items.addAll(data)
        notifyItemRangeInserted(start, data.size)
    }

    fun setLoadingMore(loading: Boolean) {
        if (loadingMore == loading) return
        loadingMore = loading
        if (loading) notifyItemInserted(items.size) else notifyItemRemoved(items.size)
    }

    override fun getItemViewType(position: Int): Int = if (position == items.size) TYPE_FOOTER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_FOOTER) {
            FooterViewHolder(ItemLoadingFooterBinding.inflate(inflater, parent, false))
        } else {
            ItemViewHolder(inflateItem(inflater, parent))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ItemViewHolder<*>) return
        val item = items[position]
        bind(holder.binding as B, item)
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(item) }
    }

    override fun getItemCount(): Int = items.size + if (loadingMore) 1 else 0

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1
    }
}
