/*
 * Shows a list of notifications in a RecyclerView, binding the title, content and time, and
 * styling each row by its read state. The adapter keeps the MutableList it was given and edits
 * that same object, so a caller holding the reference sees every change. updateNotifications
 * replaces the whole contents and refreshes every row. The two markAsRead overloads replace a
 * single element with a read copy and refresh only that row; the object overload resolves an index
 * and delegates to the position overload. Row clicks hand the bound Notification to onItemClick.
 */
package com.lanvaro.longhubang.ui.my

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.Notification

class NotificationAdapter(
    private val notifications: MutableList<Notification>,
    private val onItemClick: (Notification) -> Unit
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification, parent, false)
        return NotificationViewHolder(view)
    }

    /**
     * Both read-state branches set alpha and bold on every text view. Recycled holders keep the
     * previous row's styling, so a branch that skipped a property would leak state between rows.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val notification = notifications[position]
        
        // 设置内容
        holder.tvTitle.text = notification.title
        holder.tvContent.text = notification.content
        holder.tvTime.text = notification.time
        
        // 设置未读状态
        holder.unreadIndicator.visibility = if (notification.isRead) View.GONE else View.VISIBLE
        
        // 设置已读状态的样式
        if (notification.isRead) {
            // 已读状态：降低透明度
            holder.tvTitle.alpha = 0.6f
            holder.tvContent.alpha = 0.6f
            holder.tvTime.alpha = 0.6f
            // 去除标题粗体
            holder.tvTitle.paint.isFakeBoldText = false
        } else {
            // 未读状态：正常显示
            holder.tvTitle.alpha = 1.0f
            holder.tvContent.alpha = 1.0f
            holder.tvTime.alpha = 1.0f
            // 标题加粗
            holder.tvTitle.paint.isFakeBoldText = true
        }
        
        // 设置点击事件
        holder.itemView.setOnClickListener {
            // The lambda captures the object bound at this moment. After markAsRead swaps in a
            // copy, the row is rebound, so later clicks pass the new copy.
            onItemClick(notification)
        }
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    /**
     * 更新通知列表
     */
    fun updateNotifications(newNotifications: List<Notification>) {
        // newNotifications must not be this adapter's own list, because clear would empty it
        // before addAll runs.
        notifications.clear()
        notifications.addAll(newNotifications)
        notifyDataSetChanged()
    }
    
    /**
     * 标记指定位置的通知为已读
     */
    fun markAsRead(position: Int) {
        // Out-of-range positions are ignored. For example, position 3 on a three-item list does
        // nothing.
        if (position >= 0 && position < notifications.size) {
            val notification = notifications[position]
            // The element is replaced with a copy rather than changed in place, so the old
            // instance no longer appears in the list.
            notifications[position] = notification.copy(isRead = true)
            notifyItemChanged(position)
        }
    }
    
    /**
     * 标记指定通知为已读
     */
    fun markAsRead(notification: Notification) {
        // indexOf compares with equals, which for a data class is field by field. Passing an
        // unread instance whose element was already replaced by its read copy finds nothing, so
        // the call does nothing.
        val index = notifications.indexOf(notification)
        if (index >= 0) {
            markAsRead(index)
        }
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_notification_title)
        val tvContent: TextView = itemView.findViewById(R.id.tv_notification_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_notification_time)
        val unreadIndicator: View = itemView.findViewById(R.id.unread_indicator)
    }
}
