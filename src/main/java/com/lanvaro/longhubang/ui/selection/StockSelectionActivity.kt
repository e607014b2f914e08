/*
 * Reads three filter choices from radio groups and, when the confirm button is tapped, sends them
 * as string extras to StockSelectionResultActivity. onCreate loads the layout, binds the views,
 * then wires up the button and the toolbar. Each getter turns the checked radio id into a fixed
 * string and falls back to a default when nothing it knows is checked.
 */
package com.lanvaro.longhubang.ui.selection

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R

class StockSelectionActivity : AppCompatActivity() {
    
    companion object {
        private const val TAG = "StockSelectionActivity"
    }
    
    private lateinit var toolbar: MaterialToolbar
    private lateinit var radioGroupInvestorType: RadioGroup
    private lateinit var radioGroupTradeAmount: RadioGroup
    private lateinit var radioGroupTimeRange: RadioGroup
    private lateinit var btnConfirmSelection: Button
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_selection)
        
        // initViews must run before the other setup calls, because they use the lateinit views and
        // would throw UninitializedPropertyAccessException if the views were not yet assigned.
        initViews()
        setupClickListeners()
        setupToolbar()
    }
    
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        radioGroupInvestorType = findViewById(R.id.radio_group_investor_type)
        radioGroupTradeAmount = findViewById(R.id.radio_group_trade_amount)
        radioGroupTimeRange = findViewById(R.id.radio_group_time_range)
        btnConfirmSelection = findViewById(R.id.btn_confirm_selection)
    }
    
    private fun setupClickListeners() {
        btnConfirmSelection.setOnClickListener {
            performStockSelection()
        }
    }
    
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        
        // The toolbar's navigation icon acts as back and leaves this screen through onBackPressed.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
    
    /**
     * The groups are read when the button is tapped, so the choices sent are the ones checked at
     * that moment.
     */
    private fun performStockSelection() {
        // 获取用户选择的参数
        val selectedInvestorType = getSelectedInvestorType()
        val selectedTradeAmount = getSelectedTradeAmount()
        val selectedTimeRange = getSelectedTimeRange()
        
        // 启动结果页面
        val intent = Intent(this, StockSelectionResultActivity::class.java).apply {
            // Each choice goes in as a string extra under a fixed key, so the receiving screen
            // must read these same key names.
            putExtra("investor_type", selectedInvestorType)
            putExtra("trade_amount", selectedTradeAmount)
            putExtra("time_range", selectedTimeRange)
        }
        
        startActivity(intent)
    }
    
    private fun getSelectedInvestorType(): String {
        // When no button is checked, checkedRadioButtonId is -1, so the else branch returns the
        // same value as the all option.
        return when (radioGroupInvestorType.checkedRadioButtonId) {
            R.id.radio_all_investors -> "all"
            R.id.radio_institution -> "institution"
            R.id.radio_youzi -> "youzi"
            else -> "all"
        }
    }
    
    private fun getSelectedTradeAmount(): String {
        return when (radioGroupTradeAmount.checkedRadioButtonId) {
            // The all option and any unknown id both send an empty string, while the other options
            // send their threshold as digits, such as 10000000 for the over_10m choice.
            R.id.radio_amount_all -> ""
            R.id.radio_amount_over_100m -> "100000000"
            R.id.radio_amount_over_50m -> "50000000"
            R.id.radio_amount_over_10m -> "10000000"
            else -> ""
        }
    }
    
    private fun getSelectedTimeRange(): String {
        return when (radioGroupTimeRange.checkedRadioButtonId) {
            R.id.radio_time_all -> "all"
            R.id.radio_time_recent_7d -> "7d"
            R.id.radio_time_recent_30d -> "30d"
            else -> "all"
        }
    }
}
