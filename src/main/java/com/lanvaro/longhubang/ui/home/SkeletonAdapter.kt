/*
 * Fills a RecyclerView with a fixed number of placeholder rows inflated from one skeleton layout,
 * each running a shimmer animation. Each holder collects, once at construction, the views inside
 * its row whose tag equals "animate". Binding then starts one cached animation on those stored
 * views, so no view tree is walked per bind.
 */
package com.lanvaro.longhubang.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R

/**
 * itemCount defaults to 8 and never changes after construction, so the adapter never needs to send
 * update notifications.
 */
class SkeletonAdapter(private val itemCount: Int = 8) : RecyclerView.Adapter<SkeletonAdapter.SkeletonViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_stock_skeleton, parent, false)
        return SkeletonViewHolder(view)
    }

    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
        holder.startAnimation()
    }

    override fun getItemCount(): Int = itemCount

    class SkeletonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 缓存动画资源（集中管理）
        private val shimmerAnimation: android.view.animation.Animation by lazy {
            // Loaded on the first startAnimation call; one Animation instance per holder is shared
            // by all of that holder's tagged views.
            android.view.animation.AnimationUtils.loadAnimation(
                itemView.context,
                R.anim.skeleton_animation
            )
        }
        
        // 预先查找所有需要动画的视图
        private val shimmerViews = mutableListOf<View>()
        
        /**
         * Property initializers and init blocks run in declaration order, so shimmerViews already
         * exists here; moving this block above that declaration would touch an uninitialized list.
         */
        init {
            // 在初始化时查找所有需要应用动画的视图并存储
            findViewsWithTag(itemView, "animate", shimmerViews)
        }
        
        // 递归查找特定标签的视图
        private fun findViewsWithTag(view: View, tag: String, views: MutableList<View>) {
            if (view.tag != null && view.tag == tag) {
                views.add(view)
            }
            
            // Depth-first recursion into every ViewGroup, so tagged views at any depth are found,
            // the root itemView included.
            if (view is android.view.ViewGroup) {
                val childCount = view.childCount
                for (i in 0 until childCount) {
                    findViewsWithTag(view.getChildAt(i), tag, views)
                }
            }
        }
        
        // 启动动画 - 优化：不需要遍历视图树，直接使用存储的视图列表
        fun startAnimation() {
            // 直接为每个视图应用动画，不需要递归查找
            for (view in shimmerViews) {
                // A row with no tagged views gets no animation.
                view.startAnimation(shimmerAnimation)
            }
        }
    }
}
