/*
 * Gives ViewPager2 exactly two list pages, each built from a fixed investor-type string and the
 * UserManager passed in at construction.
 */
package com.lanvaro.longhubang.ui.follows

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanvaro.longhubang.utils.UserManager

/**
 * 关注页 ViewPager2 适配器：按位置创建「游资」/「散户」关注列表 Fragment（FollowsListFragment），页数固定 2 页
 */
class FollowsPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val userManager: UserManager
) : FragmentStateAdapter(fragmentActivity) {

    companion object {
        private const val PAGE_COUNT = 2
        /**
         * These strings are passed as the type argument to each page's list fragment.
         */
        const val INVESTOR_TYPE_HOT_MONEY = "hotMoney"
        const val INVESTOR_TYPE_RETAIL = "retail"
    }

    override fun getItemCount(): Int = PAGE_COUNT

    /**
     * Position 0 maps to "hotMoney" and 1 to "retail". Any other position throws, so PAGE_COUNT
     * and these branches must change together.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> FollowsListFragment.newInstance(INVESTOR_TYPE_HOT_MONEY, userManager)
            1 -> FollowsListFragment.newInstance(INVESTOR_TYPE_RETAIL, userManager)
            else -> throw IllegalArgumentException("Invalid position: $position")
        }
    }
}
