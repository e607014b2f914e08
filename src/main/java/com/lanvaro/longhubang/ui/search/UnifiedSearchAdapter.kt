/*
 * Shows investor and bull-scatter search results together in one RecyclerView list, with each row
 * tagged by its kind. setMixedData wraps both input lists into private items that carry a type
 * code, sorts them by name and refreshes the whole list. getItemViewType passes that code to
 * onCreateViewHolder, which picks the layout and holder, and onBindViewHolder then fills the
 * holder from the matching payload. A tap on a row's card calls the constructor listener for that
 * row's kind.
 */
package com.lanvaro.longhubang.ui.search

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.ui.bullscatter.BullScatterInfo
import com.lanvaro.longhubang.ui.investor.InvestorInfo

class UnifiedSearchAdapter(
    private val investorClickListener: (InvestorInfo) -> Unit,
    private val bullScatterClickListener: (BullScatterInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_INVESTOR = 0
        private const val TYPE_BULL_SCATTER = 1
    }

    /**
     * Only the payload that matches type is set, so the other stays null; name is copied out so
     * that sorting needs no branch on type.
     */
    private data class SearchResultItem(
        val type: Int,
        val investor: InvestorInfo? = null,
        val bullScatter: BullScatterInfo? = null,
        val name: String
    )

    private val items: MutableList<SearchResultItem> = mutableListOf()

    fun setMixedData(
        investors: List<InvestorInfo>,
        bullScatters: List<BullScatterInfo>
    ) {
        /**
         * Clearing first makes each call replace the earlier results instead of appending to them.
         */
        items.clear()

        investors.forEach { investor ->
            items.add(SearchResultItem(TYPE_INVESTOR, investor = investor, name = investor.name))
        }

        bullScatters.forEach { bullScatter ->
            items.add(SearchResultItem(TYPE_BULL_SCATTER, bullScatter = bullScatter, name = bullScatter.name))
        }

        // 按名称字母顺序排序
        if (items.size > 1) {
            // sortBy is stable and compares by String.compareTo, which means UTF-16 code order;
            // for an investor and a bull scatter with the same name, the investor stays first
            // because investors are added first.
            items.sortBy { it.name }
        }

        /**
         * Every row is redrawn, because the old and new lists are not compared.
         */
        notifyDataSetChanged()
    }

    /**
     * This code, set in setMixedData, decides which holder class onCreateViewHolder builds for the
     * position.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_INVESTOR -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_investor_search, parent, false)
                InvestorViewHolder(view)
            }
            TYPE_BULL_SCATTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_bull_scatter_search, parent, false)
                BullScatterViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The holder's class matches item.type because of getItemViewType, so each branch finds
        // its own payload; if that payload is null, bind is skipped.
        when (holder) {
            is InvestorViewHolder -> {
                item.investor?.let {
                    holder.bind(it, investorClickListener)
                }
            }
            is BullScatterViewHolder -> {
                item.bullScatter?.let {
                    holder.bind(it, bullScatterClickListener)
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class InvestorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lookups run once per holder, and item_investor_search must contain every one of these
         * ids.
         */
        private val cardView: CardView = itemView.findViewById(R.id.cardView)
        private val nameTextView: TextView = itemView.findViewById(R.id.investorNameText)
        private val descriptionTextView: TextView = itemView.findViewById(R.id.investorDescriptionText)
        private val avatarTextView: TextView = itemView.findViewById(R.id.investorAvatarText)
        private val avatarBackground: View = itemView.findViewById(R.id.investorAvatarBackground)
        private val typeLabel: TextView = itemView.findViewById(R.id.typeLabel)

        fun bind(
            investor: InvestorInfo,
            clickListener: (InvestorInfo) -> Unit
        ) {
            nameTextView.text = investor.name
            // 处理description为null的情况
            descriptionTextView.text = investor.description ?: "暂无介绍"
            // shortName fills the avatar circle, while the full name goes in the title.
            avatarTextView.text = investor.shortName

            // 显示游资标签
            typeLabel.visibility = View.VISIBLE
            typeLabel.text = "游资"
            typeLabel.setBackgroundResource(R.drawable.tag_investor_background)

            // 设置头像背景颜色
            try {
                // Color.parseColor throws IllegalArgumentException for strings it does not
                // recognise, such as "teal1"; control then falls to the fixed fallback colour.
                val backgroundColor = Color.parseColor(investor.avatarColor)
                avatarBackground.setBackgroundColor(backgroundColor)
            } catch (e: Exception) {
                // 如果颜色解析失败，使用默认颜色
                avatarBackground.setBackgroundColor(Color.parseColor("#4ECDC4"))
            }

            // The listener is set again on every bind, so a recycled card reports the item it
            // currently shows.
            cardView.setOnClickListener {
                clickListener.invoke(investor)
            }
        }
    }

    class BullScatterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * item_bull_scatter_search must reuse the ids cardView and typeLabel, just as the investor
         * layout does.
         */
        private val cardView: CardView = itemView.findViewById(R.id.cardView)
        private val nameTextView: TextView = itemView.findViewById(R.id.bullScatterNameText)
        private val descriptionTextView: TextView = itemView.findViewById(R.id.bullScatterDescriptionText)
        private val typeLabel: TextView = itemView.findViewById(R.id.typeLabel)

        fun bind(
            bullScatter: BullScatterInfo,
            clickListener: (BullScatterInfo) -> Unit
        ) {
            nameTextView.text = bullScatter.name

            // 显示牛散标签
            typeLabel.visibility = View.VISIBLE
            typeLabel.text = "牛散"
            typeLabel.setBackgroundResource(R.drawable.tag_bull_background)

            // 构建描述信息
            val metaInfo = mutableListOf<String>()
            // A count of zero or less is left out; for example, count 3 with an empty reportDate
            // gives "持仓 3 只", and adding reportDate R gives "持仓 3 只 · 报告期: R".
            if (bullScatter.holdingCount > 0) {
                metaInfo.add("持仓 ${bullScatter.holdingCount} 只")
            }
            if (bullScatter.reportDate.isNotEmpty()) {
                metaInfo.add("报告期: ${bullScatter.reportDate}")
            }

            descriptionTextView.text = if (metaInfo.isNotEmpty()) {
                metaInfo.joinToString(" · ")
            } else {
                "暂无持仓信息"
            }

            // As with investors, this rebinding keeps recycled cards pointing at their current
            // row.
            cardView.setOnClickListener {
                clickListener.invoke(bullScatter)
            }
        }
    }
}
