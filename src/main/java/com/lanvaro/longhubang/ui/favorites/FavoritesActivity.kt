/*
 * Shows the user's followed stocks as a paged list. The first page loads on create, and a swipe,
 * the retry button or a return to the screen with items already shown restarts from page 1.
 * Scrolling down near the end requests the next page behind a loading footer. Each request calls
 * getFollowedStocks on the IO dispatcher, then passes the response or the exception, together with
 * this activity, to handler objects on the main thread. The list, page counter and loading flags
 * are internal, so code elsewhere in the module can read them, and the show methods pick which of
 * the loading, empty and list views is visible.
 */
package com.lanvaro.longhubang.ui.favorites

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.adapter.StockResultAdapter
import com.lanvaro.longhubang.model.StockInfo
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoritesActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var recyclerView: RecyclerView
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var loadingLayout: LinearLayout
    private lateinit var emptyLayout: LinearLayout
    private lateinit var btnRetry: Button
    private lateinit var headerLayout: View
    internal lateinit var stockAdapter: StockResultAdapter

    internal var stocks = mutableListOf<StockInfo>()
    /**
     * isLoading, isLoadingMore and hasMoreData together gate paging, and both the scroll trigger
     * and loadMoreData need all three to allow it.
     */
    internal var isLoading = false
    internal var isLoadingMore = false
    internal var hasMoreData = true
    /**
     * One-based page number, reset to 1 on every refresh and raised by one before each load-more
     * request.
     */
    internal var currentPage = 1

    companion object {
        private const val TAG = "FavoritesActivity"
        internal const val PAGE_SIZE = 20
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)

        initViews()
        setupToolbar()
        setupRecyclerView()
        setupSwipeRefresh()
        // Runs after the adapter and views are set up, because a refresh clears the list through
        // stockAdapter and switches the loading views.
        loadFavorites(isRefresh = true)
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        loadingLayout = findViewById(R.id.loading_layout)
        emptyLayout = findViewById(R.id.empty_layout)
        btnRetry = findViewById(R.id.btn_retry)
        headerLayout = findViewById(R.id.header_layout)

        btnRetry.setOnClickListener {
            loadFavorites(isRefresh = true)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.my_favorites)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        stockAdapter = StockResultAdapter(stocks) { stockInfo ->
            val intent = Intent(this, StockDetailActivity::class.java).apply {
                // A stock with no lhbId is sent to the detail screen as -1.
                putExtra("lhbId", stockInfo.lhbId ?: -1)
                putExtra("stockName", stockInfo.name)
            }
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = stockAdapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                
                // The header is shown only when a row is on screen and the list has data, and it
                // is hidden otherwise.
                if (firstVisibleItem >= 0 && stocks.isNotEmpty()) {
                    headerLayout.visibility = View.VISIBLE
                } else {
                    headerLayout.visibility = View.GONE
                }

                // Only downward scrolls can start paging, so scrolling back up never fires a
                // request.
                if (dy > 0) {
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                    if (!isLoading && !isLoadingMore && hasMoreData) {
                        // When every item already fits on screen, scrolling cannot reach a new
                        // page.
                        if (totalItemCount > visibleItemCount) {
                            // This fires when the last visible row is within two of the end. For
                            // example, with 8 visible rows, the first at 11 and 20 in total, 8 +
                            // 11 = 19 ≥ 18, so the next page loads.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 2) {
                                loadMoreData()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener {
            loadFavorites(isRefresh = true)
        }
    }

    private fun loadFavorites(isRefresh: Boolean = false) {
        if (isRefresh) {
            currentPage = 1
            stocks.clear()
            // Notifying right after clearing keeps the adapter from drawing rows that were
            // removed.
            stockAdapter.notifyDataSetChanged()
            hasMoreData = true
        }

        isLoading = true
        // Only a refresh covers the screen with the loading view, while a load-more relies on the
        // adapter footer.
        if (isRefresh) {
            showLoading()
        }

        // The network call runs off the main thread, so all view updates go back through
        // withContext on Dispatchers.Main.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getFollowedStocks(currentPage)

                Log.d(TAG, "API Response: success=${response.isSuccessful}, code=${response.code()}")

                // The response is logged first, then the result is handed to the main-thread
                // handler with this activity.
                withContext(Dispatchers.Main, FavoritesActivityLoadFavoritesClosure1x1(response, this@FavoritesActivity))
            } catch (e: Exception) {
                Log.e(TAG, "加载数据异常: ", e)
                // Any exception from the request is routed to the main thread, so failures go to
                // the UI instead of ending the coroutine.
                withContext(Dispatchers.Main, FavoritesActivityLoadFavoritesClosure1x2(this@FavoritesActivity, e))
            }
        }
    }

    private fun loadMoreData() {
        if (!isLoading && !isLoadingMore && hasMoreData) {
            isLoadingMore = true
            stockAdapter.setShowLoadingFooter(true)
            // The page is raised before the call, so loadFavorites asks for the next page.
            currentPage++
            loadFavorites(isRefresh = false)
        }
    }

    private fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
        // The swipe spinner is stopped because the full-screen loading view takes its place.
        swipeRefreshLayout.isRefreshing = false
    }

    internal fun showResults() {
        loadingLayout.visibility = View.GONE
        emptyLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = false

        // This redraws the rows with whatever has been added to stocks.
        stockAdapter.notifyDataSetChanged()
        headerLayout.visibility = View.VISIBLE
    }

    internal fun showEmpty() {
        loadingLayout.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        headerLayout.visibility = View.GONE
    }

    internal fun showError() {
        loadingLayout.visibility = View.GONE
        // An error reuses the empty layout and adds a toast.
        emptyLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        headerLayout.visibility = View.GONE
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on return only when something is already shown, so an empty screen does
        // not start a second request.
        if (stocks.isNotEmpty()) {
            loadFavorites(isRefresh = true)
        }
    }
}
