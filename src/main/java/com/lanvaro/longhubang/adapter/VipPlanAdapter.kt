/*
 * Lists VIP plans with one highlighted row and reports taps to the caller. selectedPosition is
 * shared by the adapter and its inner view holders: both setSelectedPosition and a row click move
 * it and redraw only the old and new rows, and bind compares each row against it to pick the
 * highlight. Only a click calls onPlanSelected.
 */
package com.lanvaro.longhubang.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.VipPlan

class VipPlanAdapter(
    private var vipPlans: List<VipPlan>,
    private val onPlanSelected: (VipPlan, Int) -> Unit
) : RecyclerView.Adapter<VipPlanAdapter.VipPlanViewHolder>() {

    /**
     * Starts at 0, so the first plan is highlighted before any choice; updatePlans leaves it
     * unchanged.
     */
    private var selectedPosition = 0

    fun updatePlans(plans: List<VipPlan>) {
        // Redraws every row; the kept selection index now points at whatever plan sits at that
        // index in the new list.
        vipPlans = plans
        notifyDataSetChanged()
    }

    /**
     * Selects from code: redraws the old and new rows but, unlike a click, does not call
     * onPlanSelected.
     */
    fun setSelectedPosition(position: Int) {
        val previousSelected = selectedPosition
        selectedPosition = position
        notifyItemChanged(previousSelected)
        notifyItemChanged(selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipPlanViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vip_plan, parent, false)
        return VipPlanViewHolder(view)
    }

    override fun getItemCount(): Int = vipPlans.size

    override fun onBindViewHolder(holder: VipPlanViewHolder, position: Int) {
        holder.bind(vipPlans[position], position == selectedPosition)
    }

    /**
     * Declared inner so the click handler can read and write the adapter's selectedPosition and
     * call its notify methods.
     */
    inner class VipPlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val planName: TextView = itemView.findViewById(R.id.plan_name)
        private val planDescription: TextView = itemView.findViewById(R.id.plan_description)
        private val planPrice: TextView = itemView.findViewById(R.id.plan_price)

        fun bind(vipPlan: VipPlan, isSelected: Boolean) {
            planName.text = vipPlan.name
            planDescription.text = vipPlan.description
            planPrice.text = vipPlan.price

            // 设置选中状态
            if (isSelected) {
                // Both branches set background, padding and all three colors, so a recycled view
                // never keeps the other state; selected rows get 15 padding against 16.
                itemView.setBackgroundResource(R.drawable.follow_button_background)
                itemView.setPadding(15, 15, 15, 15)
                planName.setTextColor(Color.WHITE)
                planDescription.setTextColor(Color.WHITE)
                planPrice.setTextColor(Color.WHITE)
            } else {
                itemView.setBackgroundResource(R.drawable.rounded_rect_background)
                itemView.setPadding(16, 16, 16, 16)
                planName.setTextColor(Color.BLACK)
                planDescription.setTextColor(Color.BLACK)
                planPrice.setTextColor(Color.BLACK)
            }

            itemView.setOnClickListener {
                // 更新选中状态
                val previousSelected = selectedPosition
                // Read when the click happens rather than captured at bind, so it gives the row's
                // current position after earlier inserts or moves.
                selectedPosition = adapterPosition
                notifyItemChanged(previousSelected)
                notifyItemChanged(selectedPosition)
                
                // 通知外部层级被选中
                onPlanSelected(vipPlans[selectedPosition], selectedPosition)
            }
        }
    }
}
