package com.lanvaro.longhubang.ui.my

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.databinding.ItemFunctionGridBinding
import com.lanvaro.longhubang.model.FunctionItem

/**
 * “我的”页面功能宫格
 */
class FunctionGridAdapter(
    private val items: List<FunctionItem>,
    private val onItemClick: (FunctionItem) -> Unit
) : RecyclerView.Adapter<FunctionGridAdapter.FunctionViewHolder>() {

    class FunctionViewHolder(val binding: ItemFunctionGridBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunctionViewHolder =
        FunctionViewHolder(ItemFunctionGridBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FunctionViewHolder, position: Int) {
        val item = items[position]
        holder.binding.ivIcon.setImageResource(item.iconRes)
        holder.binding.tvTitle.text = item.title
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
