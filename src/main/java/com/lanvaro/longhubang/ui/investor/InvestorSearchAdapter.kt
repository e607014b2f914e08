/*
 * Displays a list of InvestorInfo entries in a RecyclerView, one item_investor_search_result row
 * each with the investor's name and description. onCreateViewHolder inflates a row,
 * onBindViewHolder hands the item at that position to ViewHolder.bind, and bind fills the text and
 * sets the row's click handler.
 */
package com.lanvaro.longhubang.ui.investor

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R

class InvestorSearchAdapter(
    private val investors: List<InvestorInfo>,
    private val onItemClick: (InvestorInfo) -> Unit
) : RecyclerView.Adapter<InvestorSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_investor_search_result, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // investors is read directly by position, so the list must not change without a matching
        // notify call.
        holder.bind(investors[position])
    }

    override fun getItemCount(): Int = investors.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameTextView: TextView = itemView.findViewById(R.id.investorName)
        private val descriptionTextView: TextView = itemView.findViewById(R.id.investorDescription)

        fun bind(investor: InvestorInfo) {
            nameTextView.text = investor.name
            descriptionTextView.text = investor.description

            // A tap starts InvestorDetailActivity with investorId and investorName as extras; the
            // slide animation runs only when the context is an Activity, otherwise the safe cast
            // yields null and the call is skipped.
            itemView.setOnClickListener {
                val context = itemView.context
                val intent = Intent(context, InvestorDetailActivity::class.java).apply {
                    putExtra("investorId", investor.id)
                    putExtra("investorName", investor.name)
                }
                context.startActivity(intent)
                (context as? Activity)?.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }
        }
    }
}
