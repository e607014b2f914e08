/*
 * Runs a combined search over two investor categories and shows the merged hits in one list. Typed
 * text or the keyboard's action key starts a search. performSearch fetches both categories at the
 * same time and hands both lists to displayMergedResults, which passes them to
 * UnifiedSearchAdapter. All searches share the searchJob field, which holds only the latest search
 * so that a newer search can cancel the older one. The show* helpers switch which of the results
 * list, empty state and loading layout is visible.
 */
package com.lanvaro.longhubang.ui.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.bullscatter.BullScatterDetailActivity
import com.lanvaro.longhubang.ui.bullscatter.BullScatterInfo
import com.lanvaro.longhubang.ui.investor.InvestorDetailActivity
import com.lanvaro.longhubang.ui.investor.InvestorInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UnifiedSearchActivity : AppCompatActivity() {

    /**
     * backButton closes the screen the same way as the action bar's home item.
     */
    private lateinit var backButton: ImageButton
    private lateinit var searchEditText: EditText
    private lateinit var searchHintText: TextView
    /**
     * The results list, emptyStateLayout and loadingLayout are switched as a group, with only one
     * of them visible at a time.
     */
    private lateinit var searchResultsRecyclerView: RecyclerView
    private lateinit var emptyStateLayout: LinearLayout
    private lateinit var loadingLayout: LinearLayout
    
    private var searchAdapter: UnifiedSearchAdapter? = null
    /**
     * Holds the latest search coroutine. afterTextChanged, performSearch and onDestroy cancel it
     * before it is replaced or the screen goes away.
     */
    private var searchJob: Job? = null
    
    internal val SEARCH_DELAY = 500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unified_search)
        
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "搜索"
        
        initViews()
        setupSearchBox()
        setupRecyclerView()
    }

    private fun initViews() {
        backButton = findViewById(R.id.backButton)
        searchEditText = findViewById(R.id.searchEditText)
        searchHintText = findViewById(R.id.searchHintText)
        searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView)
        emptyStateLayout = findViewById(R.id.emptyStateLayout)
        loadingLayout = findViewById(R.id.loadingLayout)
        
        backButton.setOnClickListener {
            finish()
        }
    }

    private fun setupSearchBox() {
        // Returns true even when the trimmed text is empty, so the editor action is consumed
        // without starting a search.
        searchEditText.setOnEditorActionListener { _, _, _ ->
            val keyword = searchEditText.text.toString().trim()
            if (keyword.isNotEmpty()) {
                performSearch(keyword)
            }
            true
        }
        
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(s: Editable?) {
                // Any edit cancels the search still in flight before deciding what to do with the
                // new text.
                searchJob?.cancel()
                val keyword = s.toString().trim()
                
                // Whitespace-only input counts as empty, for example "  " trims to "", and shows
                // the empty state instead of searching.
                if (keyword.isNotEmpty()) {
                    searchJob = lifecycleScope.launch(
                        block = UnifiedSearchActivitySetupSearchBoxAfterTextChangedClosure2x1(this@UnifiedSearchActivity, keyword)
                    )
                } else {
                    showEmptyState()
                }
            }
        })
    }

    private fun setupRecyclerView() {
        searchResultsRecyclerView.layoutManager = LinearLayoutManager(this)
        // Each click listener opens the matching detail screen with the item's id and name as
        // extras and uses a right-to-left slide animation.
        searchAdapter = UnifiedSearchAdapter(
            investorClickListener = { investor ->
                val intent = Intent(this, InvestorDetailActivity::class.java)
                intent.putExtra("investorId", investor.id)
                intent.putExtra("investorName", investor.name)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            },
            bullScatterClickListener = { bullScatter ->
                val intent = Intent(this, BullScatterDetailActivity::class.java)
                intent.putExtra("bullId", bullScatter.id)
                intent.putExtra("bullName", bullScatter.name)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        )
        searchResultsRecyclerView.adapter = searchAdapter
    }

    internal fun performSearch(keyword: String) {
        // The loading layout and hint are shown before the old job is cancelled, so the screen
        // switches to loading at once.
        showLoading()
        showSearchHint()
        
        searchJob?.cancel() // 取消未完成的上一次搜索，免得它的结果覆盖这一次的
        // Both async children run inside this job, so cancelling searchJob also cancels both API
        // calls.
        searchJob = lifecycleScope.launch {
            try {
                val investorDeferred = async(
                    block = UnifiedSearchActivityPerformSearchInvestorDeferredClosure1x1(this@UnifiedSearchActivity, keyword)
                )
                val bullScatterDeferred = async(
                    block = UnifiedSearchActivityPerformSearchBullScatterDeferredClosure1x1(this@UnifiedSearchActivity, keyword)
                )
                
                // Both requests are already running, so awaiting them in order takes about as long
                // as the slower one, not the sum of both.
                val investors = investorDeferred.await()
                val bullScatters = bullScatterDeferred.await()
                
                // Runs only when both awaits finish without throwing. A cancelled search never
                // touches the result views.
                displayMergedResults(investors, bullScatters)
            } catch (e: CancellationException) {
                // cancelled searches are ignored
            } catch (e: Exception) {
                e.printStackTrace()
                // Both search functions turn their own failures into empty lists, so a failed
                // request shows as "no results" rather than reaching this toast.
                showError("搜索出错: ${e.message}")
            } finally {
                // Runs on success, error and cancellation alike, so the hint never stays visible
                // after a search ends.
                hideSearchHint()
            }
        }
    }
    
    // 同时显示游资和牛散
    private fun displayMergedResults(investors: List<InvestorInfo>, bullScatters: List<BullScatterInfo>) {
        // If neither category has hits, the empty state is shown. Otherwise both lists go to the
        // adapter together, even if one of them is empty.
        runOnUiThread {
            if (investors.isEmpty() && bullScatters.isEmpty()) {
                showEmptyState()
            } else {
                showSearchResults()
                searchAdapter?.setMixedData(investors, bullScatters)
            }
        }
    }

    internal suspend fun searchInvestors(keyword: String): List<InvestorInfo> {
        // Requests page 1 with up to 50 entries of type "hotMoney" filtered by keyword. Results
        // past the first 50 are not fetched.
        return try {
            // 调用游资API搜索
            val response = ApiClient.apiService.getInvestors("hotMoney", 1, 50, keyword)
            // Both an HTTP success status and success == true in the body are required. A null
            // data field gives an empty list.
            if (response.isSuccessful && response.body()?.success == true) {
                (response.body()?.data ?: emptyList()).map { investor ->
                    InvestorInfo(
                        id = investor.id,
                        name = investor.name,
                        shortName = getShortName(investor.name),
                        avatarColor = investor.avatar_color,
                        description = investor.description
                    )
                }
            } else {
                emptyList()
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation still stops the coroutine instead of being turned into
            // an empty result by the general catch below.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    internal suspend fun searchBullScatters(keyword: String): List<BullScatterInfo> {
        return try {
            // 调用牛散API搜索
            val response = ApiClient.apiService.getInvestors("retail", 1, 50, keyword)
            if (response.isSuccessful && response.body()?.success == true) {
                (response.body()?.data ?: emptyList()).map { investor ->
                    BullScatterInfo(
                        id = investor.id,
                        name = investor.name,
                        holdingCount = 0,
                        reportDate = ""
                    )
                }
            } else {
                emptyList()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun getShortName(name: String): String {
        // Takes the first UTF-16 character, for example "张三" gives "张". An empty name falls back
        // to "游".
        return if (name.isNotEmpty()) name.substring(0, 1) else "游"
    }

    private fun showSearchHint() {
        // runOnUiThread runs the block at once when called on the UI thread and otherwise posts it
        // there, so these helpers can be called from any thread.
        runOnUiThread {
            searchHintText.visibility = View.VISIBLE
        }
    }

    private fun hideSearchHint() {
        runOnUiThread {
            searchHintText.visibility = View.GONE
        }
    }

    private fun showSearchResults() {
        runOnUiThread {
            searchResultsRecyclerView.visibility = View.VISIBLE
            emptyStateLayout.visibility = View.GONE
            loadingLayout.visibility = View.GONE
        }
    }

    private fun showLoading() {
        runOnUiThread {
            searchResultsRecyclerView.visibility = View.GONE
            emptyStateLayout.visibility = View.GONE
            loadingLayout.visibility = View.VISIBLE
        }
    }

    private fun showEmptyState() {
        runOnUiThread {
            searchResultsRecyclerView.visibility = View.GONE
            emptyStateLayout.visibility = View.VISIBLE
            loadingLayout.visibility = View.GONE
        }
    }

    /**
     * An error reuses the empty-state layout and adds a short toast with the message.
     */
    private fun showError(message: String) {
        runOnUiThread {
            searchResultsRecyclerView.visibility = View.GONE
            emptyStateLayout.visibility = View.VISIBLE
            loadingLayout.visibility = View.GONE
            Toast.makeText(this@UnifiedSearchActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar's up arrow finishes the activity, the same as backButton.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Cancels any running search before the activity is torn down, so no result is delivered
        // to views being destroyed.
        searchJob?.cancel()
        super.onDestroy()
    }
}
