/*
 * Shows the signed-in user's followed investors of one type, chosen by a string argument, as a
 * list or as an empty-state panel. On view creation the views are bound, the adapter is attached,
 * and then login is checked. A user who is not signed in gets a toast, and after a delay the login
 * screen opens and the host activity finishes. Otherwise loading is handed to a coroutine on the
 * IO dispatcher, and its callback switches between the list and the empty panel. Tapping an item
 * opens a detail screen chosen by that item's own type.
 */
package com.lanvaro.longhubang.ui.follows

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.InvestorData
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.bullscatter.BullScatterDetailActivity
import com.lanvaro.longhubang.ui.investor.InvestorDetailActivity
import com.lanvaro.longhubang.utils.UserManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FollowsListFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var emptyText: TextView
    private lateinit var emptyIcon: ImageView
    private lateinit var adapter: FollowedInvestorAdapter

    private lateinit var userManager: UserManager

    /**
     * Empty until onCreate reads the argument. "hotMoney" selects the hot-money empty text and
     * icon, and any other value, including empty, selects the bull-scatter ones.
     */
    private var investorType: String = ""

    companion object {
        private const val ARG_INVESTOR_TYPE = "investor_type"

        /**
         * The type goes into the arguments bundle, which the framework restores when the fragment
         * is recreated. onCreate then overwrites both directly set fields, reading the type back
         * from arguments and fetching userManager through getInstance.
         */
        fun newInstance(investorType: String, userManager: UserManager): FollowsListFragment {
            return FollowsListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_INVESTOR_TYPE, investorType)
                }
                this.userManager = userManager
                this.investorType = investorType
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to an empty string, which gives the bull-scatter empty
        // state.
        investorType = arguments?.getString(ARG_INVESTOR_TYPE) ?: ""
        userManager = UserManager.getInstance(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_follows_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order is required: setupAdapter uses recyclerView, which initViews binds, and the
        // load callback calls submitList on the adapter, which setupAdapter creates.
        initViews(view)
        setupAdapter()
        checkLoginAndLoadData()
    }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        layoutEmpty = view.findViewById(R.id.layout_empty)
        emptyText = view.findViewById(R.id.empty_text)
        emptyIcon = view.findViewById(R.id.empty_icon)
        // 设置空状态文字和图标
        emptyText.text = if (investorType == "hotMoney") "暂无关注的游资" else "暂无关注的牛散"

        emptyIcon.setImageResource(if (investorType == "hotMoney") {
            R.drawable.ic_investor
        } else {
            R.drawable.ic_bull_scatter
        })
    }

    private fun setupAdapter() {
        adapter = FollowedInvestorAdapter { investor ->
            // 点击列表项的处理
            onItemClick(investor)
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }

    private fun checkLoginAndLoadData() {
        // When signed out, the list and the empty panel are left as inflated and no load is
        // started.
        if (!userManager.isLoggedIn()) {
            showLoginPrompt()
            return
        }

        loadData()
    }

    private fun showLoginPrompt() {
        // 提示用户登录
        Toast.makeText(requireContext(), "请先登录以查看关注列表", Toast.LENGTH_LONG).show()

        // 延迟后跳转登录界面
        viewLifecycleOwner.lifecycleScope.launch {
            // The pause leaves the toast visible first. Because the coroutine runs in the view
            // lifecycle scope, destroying the view within 1500 ms cancels it, and the login screen
            // never opens.
            delay(1500)

            // 启动登录Activity
            val intent = Intent(requireContext(), LoginActivity::class.java)
            startActivity(intent)
            // Finishing the host activity removes it, so back from login does not return to this
            // list.
            activity?.finish()
        }
    }

    private fun loadData() {
        // A non-empty list is submitted and shown. On an empty list the adapter is not updated, so
        // only the visibility of the two views changes.
        loadFollowedInvestors(investorType) { investors ->
            val hasData = investors.isNotEmpty()
            if (hasData) {
                adapter.submitList(investors)
                layoutEmpty.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            } else {
                layoutEmpty.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
        }
    }

    // 加载关注列表数据
    private fun loadFollowedInvestors(type: String, callback: (List<InvestorData>) -> Unit) {
        // The closure object is the coroutine body and receives the type, the callback and this
        // fragment. The scope is created on each call and is separate from the fragment's
        // lifecycle.
        CoroutineScope(Dispatchers.IO).launch(
            block = FollowsListFragmentLoadFollowedInvestorsClosure(type, callback, this)
        )
    }

    // 点击列表项的处理
    private fun onItemClick(investor: InvestorData) {
        // Routing uses the item's own type, not the fragment's investorType. Hot money and retail
        // send their id and name under different extra keys, and any other type only shows a
        // toast.
        when (investor.type) {
            "hotMoney" -> {
                // 处理游资点击事件
                val intent = Intent(requireContext(), InvestorDetailActivity::class.java)
                intent.putExtra("investorId", investor.id)
                intent.putExtra("investorName", investor.name)
                startActivity(intent)
                // Called right after startActivity, so the new screen slides in from the right.
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            "retail" -> {
                // 处理牛散点击事件
                val intent = Intent(requireContext(), BullScatterDetailActivity::class.java)
                intent.putExtra("bullId", investor.id)
                intent.putExtra("bullName", investor.name)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            else -> {
                // 未知类型，显示Toast
                Toast.makeText(requireContext(), "点击了: ${investor.name}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
