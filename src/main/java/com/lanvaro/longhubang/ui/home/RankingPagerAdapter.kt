/*
 * Feeds four ranking pages to a pager, pairing each fragment with the title at the same index, so
 * both lists must keep one order and length.
 */
package com.lanvaro.longhubang.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Only the visible page is resumed; pages kept beside it stay merely started.
 */
class RankingPagerAdapter(fm: FragmentManager) : 
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    
    private val fragmentList = listOf<BaseRankingFragment>(
        DragonTigerListFragment(),    // 龙虎榜 - 索引0
        AllSeatsFragment(),           // 全部席位 - 索引1
        InstitutionListFragment(),    // 机构榜 - 索引2
        HotMoneyListFragment()        // 游资榜 - 索引3
    )
    
    private val titleList = listOf(
        "龙虎榜",
        "全部席位",
        "机构榜",
        "游资榜"
    )
    
    override fun getCount(): Int = fragmentList.size
    
    override fun getItem(position: Int): Fragment = fragmentList[position]
    
    /**
     * A position past the titles throws, since the count follows fragmentList.
     */
    override fun getPageTitle(position: Int): CharSequence = titleList[position]
}
