package com.lanvaro.longhubang.ui.follows

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.utils.UserManager

/**
 * 我的关注：游资 / 牛散 两个标签页
 */
class FollowsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_follows, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
        viewPager.adapter = FollowsPagerAdapter(requireActivity(), UserManager.getInstance(requireContext()))
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.tab_layout), viewPager) { tab, position ->
            tab.text = if (position == 0) "游资" else "牛散"
        }.attach()
    }
}
