/*
 * Displays followed investors in a RecyclerView, where each row shows a round coloured initial,
 * the investor's name and an unfollow button. ListAdapter holds the items and uses the DiffUtil
 * callback to work out row changes. bind sends a tap on the row to the caller's callback and sends
 * a tap on the button to a network unfollow request. On success, the request submits a new list
 * without that id, which removes the row; every failure path only shows a toast.
 */
package com.lanvaro.longhubang.ui.follows

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.InvestorData
import com.lanvaro.longhubang.network.ApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onItemClick receives the tapped row's item; the adapter itself does nothing else on a row tap.
 */
class FollowedInvestorAdapter(
    private val onItemClick: (InvestorData) -> Unit
) : ListAdapter<InvestorData, FollowedInvestorAdapter.ViewHolder>(InvestorDiffCallback()) {

    /**
     * Declared inner so unFollowInvestor can reach the adapter's currentList and submitList.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The three views are looked up once per holder and reused on every bind.
         */
        private val avatarText: TextView = itemView.findViewById(R.id.avatarText)
        private val investorName: TextView = itemView.findViewById(R.id.investorName)
        private val unFollowButton: TextView = itemView.findViewById(R.id.unFollowButton)

        fun bind(investor: InvestorData) {
            // 设置头像文字（取名字的第一个字符，名字为空时显示 N）
            avatarText.text = if (investor.name.length > 0) {
                // This takes the first UTF-16 character, so the name "Li Wei" shows "L".
                investor.name.substring(0, 1)
            } else {
                "N"
            }

            // 设置头像背景颜色
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            // avatar_color must be a string Color.parseColor accepts, for example "#FF5722".
            drawable.setColor(Color.parseColor(investor.avatar_color))
            avatarText.background = drawable

            // 设置名字
            investorName.text = investor.name

            // 设置取消关注按钮点击事件
            unFollowButton.text = "取消关注"
            // Listeners are replaced on each bind, so a recycled holder only acts on the investor
            // it currently shows.
            unFollowButton.setOnClickListener {
                unFollowInvestor(investor)
            }

            // 整个条目点击回调
            itemView.setOnClickListener {
                onItemClick(investor)
            }
        }

        private fun unFollowInvestor(investor: InvestorData) {
            // The request runs on the IO dispatcher, and each UI step switches to Main because
            // Toast and submitList belong on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.apiService.unfollowInvestor(investor.type, investor.id)
                    if (response.isSuccessful) {
                        val baseResponse = response.body()
                        // Success needs both an HTTP 2xx status and a body code of 0; for example,
                        // HTTP 200 with code 1 goes to the failure toast with the server's
                        // message.
                        if (baseResponse != null && baseResponse.code == 0) {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(itemView.context, "已取消关注 ${investor.name}", Toast.LENGTH_SHORT).show()

                                // 按ID移除（条目可能已被复用或列表已变化），然后更新列表
                                submitList(currentList.filter { it.id != investor.id })
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                // A null body gets fixed text, since there is no server message to
                                // show.
                                val errorMsg = baseResponse?.let { "取消关注失败: ${it.message}" } ?: "取消关注失败: 响应体为空"
                                Toast.makeText(itemView.context, errorMsg, Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            val errorMsg = "网络请求失败: ${response.code()} - ${response.message()}"
                            Toast.makeText(itemView.context, "取消关注失败: $errorMsg", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    // The catch turns any exception thrown by the call into a toast with the
                    // exception's message.
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        Toast.makeText(itemView.context, "网络错误: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_followed_investor, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val investor = getItem(position)
        holder.bind(investor)
    }

    /**
     * Rows count as the same item when their ids match, and they are redrawn only when == reports
     * that the contents differ.
     */
    class InvestorDiffCallback : DiffUtil.ItemCallback<InvestorData>() {
        override fun areItemsTheSame(oldItem: InvestorData, newItem: InvestorData): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: InvestorData, newItem: InvestorData): Boolean {
            return oldItem == newItem
        }
    }
}
