package com.lanvaro.longhubang.ui.bullscatter

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.InvestorData
import com.lanvaro.longhubang.databinding.ItemBullScatterSearchBinding
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 搜索牛散：输入时防抖500ms搜索，或按键盘搜索键
 */
class BullScatterSearchActivity : AppCompatActivity() {

    private lateinit var searchEditText: EditText
    private lateinit var searchResultsRecyclerView: RecyclerView
    private lateinit var emptyStateLayout: View
    private lateinit var loadingLayout: View

    private val searchResults = mutableListOf<InvestorData>()
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bull_scatter_search)

        searchEditText = findViewById(R.id.searchEditText)
        searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView)
        emptyStateLayout = findViewById(R.id.emptyStateLayout)
        loadingLayout = findViewById(R.id.loadingLayout)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }

        searchResultsRecyclerView.layoutManager = LinearLayoutManager(this)
        searchResultsRecyclerView.adapter = SearchAdapter()

        searchEditText.setOnEditorActionListener { _, _, _ ->
            search(searchEditText.text.toString().trim(), 0)
            true
        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                search(s.toString().trim(), SEARCH_DELAY)
            }
        })
    }

    private fun search(keyword: String, delayMs: Long) {
        searchJob?.cancel()
        if (keyword.isEmpty()) {
            showState(empty = true)
            return
        }
        searchJob = lifecycleScope.launch {
            delay(delayMs)
            loadingLayout.visibility = View.VISIBLE
            try {
                val response = ApiClient.apiService.getInvestors("retail", 1, 50, keyword)
                searchResults.clear()
                if (response.isSuccessful && response.body()?.success == true) {
                    searchResults.addAll(response.body()?.data ?: emptyList())
                } else {
                    Toast.makeText(this@BullScatterSearchActivity, "搜索失败，请重试", Toast.LENGTH_SHORT).show()
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                searchResults.clear()
                Toast.makeText(this@BullScatterSearchActivity, "搜索出错: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            searchResultsRecyclerView.adapter?.notifyDataSetChanged()
            showState(empty = searchResults.isEmpty())
        }
    }

    private fun showState(empty: Boolean) {
        loadingLayout.visibility = View.GONE
        emptyStateLayout.visibility = if (empty) View.VISIBLE else View.GONE
        searchResultsRecyclerView.visibility = if (empty) View.GONE else View.VISIBLE
    }

    private inner class SearchAdapter : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
        inner class ViewHolder(val binding: ItemBullScatterSearchBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(ItemBullScatterSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bull = searchResults[position]
            holder.binding.bullScatterNameText.text = bull.name
            holder.binding.bullScatterDescriptionText.text = bull.description
            holder.binding.typeLabel.text = "牛散"
            holder.binding.cardView.setOnClickListener {
                val intent = Intent(this@BullScatterSearchActivity, BullScatterDetailActivity::class.java)
                intent.putExtra("bullId", bull.id)
                intent.putExtra("bullName", bull.name)
                startActivity(intent)
            }
        }

        override fun getItemCount() = searchResults.size
    }

    companion object {
        private const val SEARCH_DELAY = 500L
    }
}
