/*
 * Lets the user search investors of the "hotMoney" type by keyword and shows the matches in a
 * list. Typing starts a coroutine that waits SEARCH_DELAY before querying, and each new keystroke
 * cancels the previous one; the keyboard's editor action searches at once. Both paths go through
 * searchInvestors, which refills the shared searchResults list in place. It then switches between
 * three layouts: results list, empty state and loading. The adapter is built on the first
 * successful response and afterwards only notified, because it holds that same list instance.
 */
package com.lanvaro.longhubang.ui.investor

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InvestorSearchActivity : AppCompatActivity() {

    // UI组件
    private lateinit var backButton: ImageButton
    private lateinit var searchEditText: EditText
    private lateinit var searchResultsRecyclerView: RecyclerView
    private lateinit var emptyStateLayout: LinearLayout
    private lateinit var loadingLayout: LinearLayout

    // 数据
    private val searchResults = mutableListOf<InvestorInfo>()
    /**
     * Stays null until the first successful search. showSearchResults creates it once and
     * afterwards only calls notifyDataSetChanged.
     */
    private var searchAdapter: InvestorSearchAdapter? = null

    // 协程任务
    private var searchJob: Job? = null
    private var loadDataJob: Job? = null

    // 搜索延迟（防抖）
    private val SEARCH_DELAY = 500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_investor_search)
        
        // 设置ActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "搜索游资"
        
        // Views must be bound before the listeners and layout manager touch them, because reading
        // the lateinit fields earlier would throw.
        initViews()
        setupListeners()
        setupRecyclerView()
    }

    private fun initViews() {
        backButton = findViewById(R.id.backButton)
        searchEditText = findViewById(R.id.searchEditText)
        searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView)
        emptyStateLayout = findViewById(R.id.emptyStateLayout)
        loadingLayout = findViewById(R.id.loadingLayout)
    }

    private fun setupListeners() {
        // 返回按钮
        backButton.setOnClickListener {
            finish()
        }

        // 搜索按钮
        searchEditText.setOnEditorActionListener { _, _, _ ->
            performSearch()
            // Returning true consumes every editor action, whatever its action id.
            true
        }

        // 搜索文本变化监听（带防抖）
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Cancelling first means only text that stays unchanged for 500 ms reaches the server.
            // For example, typing three letters 200 ms apart sends a single query containing all
            // three.
            override fun afterTextChanged(s: Editable?) {
                // 取消之前的搜索
                searchJob?.cancel()
                
                // 获取当前搜索文本
                val query = s.toString().trim()
                
                // 如果搜索文本不为空，启动新的搜索
                if (query.isNotEmpty()) {
                    // The job is kept so the next keystroke can cancel it, either during the delay
                    // or while the request is running.
                    searchJob = lifecycleScope.launch {
                        try {
                            delay(SEARCH_DELAY)
                            searchInvestors(query)
                        } catch (e: kotlinx.coroutines.CancellationException) {
                            // 忽略取消异常
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // 搜索文本为空，显示空状态
                    showEmptyState()
                }
            }
        })
    }

    private fun setupRecyclerView() {
        searchResultsRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Skips the debounce and is not tracked in searchJob. A debounced search that is still running
     * can finish after this one, and whichever completes last fills the list.
     */
    private fun performSearch() {
        val query = searchEditText.text.toString().trim()
        if (query.isNotEmpty()) {
            // searchInvestors calls showLoading again, which only reapplies the same visibility.
            showLoading()
            lifecycleScope.launch {
                try {
                    searchInvestors(query)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // 忽略取消异常，这是正常的协程控制流
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        android.widget.Toast.makeText(this@InvestorSearchActivity, "搜索出错: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            showEmptyState()
        }
    }

    /**
     * Catches its own failures, so the callers' catch blocks only see exceptions thrown outside
     * this method. Cancellation is swallowed silently, so a cancelled search leaves the current
     * layout unchanged.
     */
    private suspend fun searchInvestors(keyword: String) {
        try {
            showLoading()
            
            // 调用API搜索游资
            val response = ApiClient.apiService.getInvestors("hotMoney", 1, 50, if (keyword.isNotEmpty()) keyword else null)
            
            // Success requires both an HTTP success status and success == true in the body.
            // Anything else shows the error.
            if (response.isSuccessful && response.body()?.success == true) {
                // A missing data field is treated as zero results.
                val investorDataList = response.body()?.data ?: emptyList()
                
                // 转换为InvestorInfo
                searchResults.clear()
                // Each result's avatar label is derived from its name by getShortName.
                searchResults.addAll(
                    investorDataList.map { investorData ->
                        InvestorInfo(
                            id = investorData.id,
                            name = investorData.name,
                            shortName = getShortName(investorData.name),
                            avatarColor = investorData.avatar_color,
                            description = investorData.description
                        )
                    }
                )
                
                // 显示搜索结果
                showSearchResults()
            } else {
                // 只有在Activity仍然存在时才显示错误
                if (!isFinishing) {
                    showError("搜索失败，请重试")
                }
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // 忽略取消异常，这是正常的协程控制流
        } catch (e: Exception) {
            e.printStackTrace()
            // 只有在Activity仍然存在时才显示错误
            if (!isFinishing) {
                showError("网络错误: ${e.message}")
            }
        }
    }

    /**
     * Uses the first character as the label, so "ABC" gives "A". An empty name gets the fixed
     * one-character fallback instead.
     */
    private fun getShortName(name: String): String {
        return if (name.isNotEmpty()) {
            name.substring(0, 1)
        } else {
            "游"
        }
    }

    private fun showSearchResults() {
        // runOnUiThread runs the block on the UI thread, whichever thread calls this method.
        runOnUiThread {
            searchResultsRecyclerView.visibility = android.view.View.VISIBLE
            // With zero results, the list and the empty-state layout are both visible.
            emptyStateLayout.visibility = if (searchResults.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
            loadingLayout.visibility = android.view.View.GONE
            
            if (searchAdapter == null) {
                searchAdapter = InvestorSearchAdapter(searchResults) { investor ->
                    // 处理游资点击事件
                    android.widget.Toast.makeText(this@InvestorSearchActivity, "点击了: ${investor.name}", android.widget.Toast.LENGTH_SHORT).show()
                }
                searchResultsRecyclerView.adapter = searchAdapter
            } else {
                searchAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun showLoading() {
        runOnUiThread {
            searchResultsRecyclerView.visibility = android.view.View.GONE
            emptyStateLayout.visibility = android.view.View.GONE
            loadingLayout.visibility = android.view.View.VISIBLE
        }
    }

    private fun showEmptyState() {
        runOnUiThread {
            searchResultsRecyclerView.visibility = android.view.View.GONE
            emptyStateLayout.visibility = android.view.View.VISIBLE
            loadingLayout.visibility = android.view.View.GONE
        }
    }

    /**
     * Shows the empty-state layout plus a toast. searchResults keeps its previous contents for the
     * next time the list is shown.
     */
    private fun showError(message: String) {
        runOnUiThread {
            searchResultsRecyclerView.visibility = android.view.View.GONE
            emptyStateLayout.visibility = android.view.View.VISIBLE
            loadingLayout.visibility = android.view.View.GONE
            android.widget.Toast.makeText(this@InvestorSearchActivity, message, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow closes the screen, just like backButton.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Stops any pending debounced search before the activity is torn down.
        searchJob?.cancel()
        loadDataJob?.cancel()
        super.onDestroy()
    }
}
