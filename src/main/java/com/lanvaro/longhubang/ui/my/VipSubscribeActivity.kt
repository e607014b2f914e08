/*
 * Shows VIP plans fetched from the server, lets the user pick one and a payment method, then
 * creates a subscription order and opens the payment screen with it. onCreate binds the views
 * first, then starts the plan fetch, wires the clicks and starts the VIP status load, because the
 * fetch coroutine writes to the adapter and button that initViews assigns. Network calls run as
 * coroutines on lifecycleScope, which is bound to the activity's lifecycle and resumes on the main
 * thread, so results can touch views directly. selectedPlan is written by the adapter's selection
 * callback and by the default pick after loading, and is read by validation and by the order step.
 * isProcessingPayment and showLoading together keep a second order request from starting while one
 * is running.
 */
package com.lanvaro.longhubang.ui.my

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.adapter.VipPlanAdapter
import com.lanvaro.longhubang.model.VipPlan
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.network.VipSubscriptionRequest
import com.lanvaro.longhubang.utils.UserManager

import kotlinx.coroutines.launch

class VipSubscribeActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar // 页头
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var subscribeBtn: Button // 订阅按钮

    private lateinit var vipPlansRecyclerView: RecyclerView
    private lateinit var vipPlanAdapter: VipPlanAdapter

    /**
     * Replaced as a whole after each successful fetch; it stays empty until then.
     */
    private var vipPlans: List<VipPlan> = emptyList()
    /**
     * Null until the fetch picks the first plan or the user taps a row.
     */
    private var selectedPlan: VipPlan? = null
    /**
     * True from the start of the order coroutine until its finally block; handleVipSubscription
     * refuses to run while it is set.
     */
    private var isProcessingPayment = false
    private var selectedPaymentMethod: String? = null // 选中的支付方式

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_subscribe)

        initViews()
        initVipPlans()
        setupClickListeners()
        loadUserVipStatus()
    }

    private fun initVipPlans() {
        fetchVipPlansFromApi()
    }

    /**
     * 从API获取VIP套餐数据
     */
    private fun fetchVipPlansFromApi() {
        lifecycleScope.launch {
            try {
                showLoading(true)
                val response = ApiClient.apiService.getVipPlans()
                if (response.isSuccessful) {
                    // A null body counts as an empty list, so it ends in the "no plans" error
                    // branch below.
                    val apiPlans = response.body() ?: emptyList() // Handle null response body

                    // Map API plans to local model
                    vipPlans = apiPlans.map { apiPlan ->
                        VipPlan(
                            id = apiPlan.id,
                            name = apiPlan.name,
                            description = apiPlan.description,
                            price = apiPlan.price,
                            durationDays = apiPlan.durationDays,
                            originalPrice = apiPlan.originalPrice // originalPrice is nullable in local model
                        )
                    }

                    // Update the adapter with the fetched plans
                    vipPlanAdapter.updatePlans(vipPlans)

                    // Select the first plan by default if the list is not empty
                    if (vipPlans.isNotEmpty()) {
                        // The field and the adapter are both set to index 0, so the highlighted
                        // row matches the plan that will be submitted.
                        selectedPlan = vipPlans[0]
                        vipPlanAdapter.setSelectedPosition(0)
                    } else {
                        // With an empty list, selectedPlan keeps its old value, which is null on
                        // the first load, so a later tap on the button stops in validateUserInput.
                        handleError("未获取到VIP套餐数据")
                    }

                    // Enable the subscribe button once the request has succeeded
                    subscribeBtn.isEnabled = true

                } else {
                    // Get detailed HTTP error information
                    val errorMessage = "API请求失败: ${response.code()} - ${response.message()}"
                    // handleApiError adds its own prefix, so an HTTP 500 shows as "获取VIP套餐失败:
                    // API请求失败: 500 - <message>".
                    handleApiError(errorMessage)
                }
            } catch (e: Exception) {
                // Catch network errors or exceptions during mapping/processing
                handleError("获取VIP套餐失败: ${e.message}")
            } finally {
                // showLoading(false) also sets subscribeBtn.isEnabled to true, so the button is
                // enabled here whether the fetch succeeded or failed.
                showLoading(false) // Hide loading indicator regardless of success or failure
            }
        }
    }

    private fun handleApiError(errorMessage: String) {
        Toast.makeText(this, "获取VIP套餐失败: $errorMessage", Toast.LENGTH_LONG).show()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        subscribeBtn = findViewById(R.id.btn_subscribe)
        loadingProgressBar = findViewById(R.id.loading_progress_bar)
        vipPlansRecyclerView = findViewById(R.id.vip_plans_recycler_view)
        
        // 初始化适配器
        vipPlanAdapter = VipPlanAdapter(emptyList()) { plan, position ->
            selectedPlan = plan
        }
        vipPlansRecyclerView.layoutManager = LinearLayoutManager(this)
        vipPlansRecyclerView.adapter = vipPlanAdapter
        
        // 初始化时禁用订阅按钮
        subscribeBtn.isEnabled = false
    }

    private fun setupClickListeners() {
        // 页头返回按钮
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // 订阅按钮
        subscribeBtn.setOnClickListener {
            handleVipSubscription()
        }
    }

    /**
     * 加载用户VIP状态
     */
    private fun loadUserVipStatus() {
        // The coroutine body is a separate block object handed to launch, so it shares the
        // activity's lifecycle scope like the other calls.
        lifecycleScope.launch(block = VipSubscribeActivityLoadUserVipStatusClosure())
    }


    /**
     * [Description VIP Subscription Process]
     * Handles the initial steps of the VIP subscription process upon user interaction,
     * primarily by initiating the payment method selection flow.
     * Its primary moments for execution include validating the user's chosen subscription plan
     * and verifying user authentication status before displaying the payment method chooser.
     */
    private fun handleVipSubscription() {
        // Blocks a second order while processVipSubscription's coroutine is still running.
        if (isProcessingPayment) {
            Toast.makeText(this, "正在处理中，请稍候...", Toast.LENGTH_SHORT).show()
            return
        }

        // validateUserInput already returns false when selectedPlan is null, so the block below
        // gets a plan that passed the price and id checks.
        if (!validateUserInput()) return

        // Because let is inline, the return inside it leaves handleVipSubscription itself, so no
        // dialog is shown when the user is not authenticated.
        selectedPlan?.let { plan ->
            if (!validateUserAuthentication()) return

            // 显示支付方式选择对话框
            showPaymentMethodSelectionDialog(plan)

        } ?: Toast.makeText(this, "请选择VIP套餐", Toast.LENGTH_SHORT).show()
    }

    /**
     * 显示支付方式选择对话框
     */
    private fun showPaymentMethodSelectionDialog(plan: VipPlan) {
        val builder = AlertDialog.Builder(this).apply {
            setTitle("选择支付方式")
        }


        // 创建自定义布局
        val containerLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }

        // 定义支付方式数据
        val paymentMethods = listOf(
            PaymentMethod("微信支付", "wechatpay", R.mipmap.wechatpay),
            PaymentMethod("支付宝支付", "alipay", R.mipmap.alipay)
        )


        // 创建支付方式选项视图
        var selectedIndex = -1
        // One row is built per entry, in list order; tapping a row starts the order at once with
        // that entry's value string as the payment method.
        paymentMethods.forEachIndexed { index, method ->
            val view = LayoutInflater.from(this).inflate(
                R.layout.item_payment_method,
                null
            ) as LinearLayout

            view.findViewById<ImageView>(R.id.payment_icon).setImageResource(method.iconRes)
            view.findViewById<TextView>(R.id.payment_text).text = method.name

            view.setOnClickListener {
                selectedIndex = index
                processVipSubscription(plan, method.value)

            }

            // The rows are stacked vertically in the container that becomes the dialog's content
            // view.
            containerLayout.addView(view)
        }

        builder.setView(containerLayout)

        // 设置按钮
        builder.setNegativeButton("取消", null)

        val dialog: AlertDialog = builder.create()

        dialog.show()

    }


    /**
     * [Description validateUserInput]
     * Validates the selected VIP plan.
     */
    private fun validateUserInput(): Boolean {
        // The returns inside let leave validateUserInput itself; the code after the block runs
        // only when selectedPlan is null.
        selectedPlan?.let { plan ->
            // 1. 验证价格格式
            val priceStr = plan.price.replace("¥", "")
            if (priceStr.isEmpty()) {
                Toast.makeText(this, "套餐价格无效", Toast.LENGTH_SHORT).show()
                return false
            }

            // 2. 验证价格是否为正数
            try {
                val priceNum = priceStr.replace(",", "").toDouble()
                if (priceNum <= 0) {
                    Toast.makeText(this, "套餐价格必须大于0", Toast.LENGTH_SHORT).show()
                    return false
                }
            } catch (e: NumberFormatException) {
                Toast.makeText(this, "套餐价格格式错误", Toast.LENGTH_SHORT).show()
                return false
            }

            // 3. 验证套餐ID是否有效
            if (plan.id.isEmpty()) {
                Toast.makeText(this, "套餐信息无效", Toast.LENGTH_SHORT).show()
                return false
            }

            return true
        }

        Toast.makeText(this, "请选择VIP套餐", Toast.LENGTH_SHORT).show()
        return false
    }

    /**
     * [Description validateUserAuthentication]
     * Verifies user authentication status and returns result.
     */
    private fun validateUserAuthentication(): Boolean {
        val userManager = UserManager.getInstance(this)
        val currentUser = userManager.getCurrentUser()

        // The user must have both a stored user object and a logged-in flag; either one missing
        // fails the check.
        if (currentUser == null || !userManager.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            return false
        }

        // 验证用户ID是否有效
        if (currentUser.id.isEmpty()) {
            Toast.makeText(this, "用户信息异常，请重新登录", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * [Description processVipSubscription]
     * Handles the VIP subscription payment process, including API call and response handling.
     * @param plan VIP套餐信息
     * @param paymentMethod 支付方式
     */
    private fun processVipSubscription(plan: VipPlan, paymentMethod: String) {
        // 在协程作用域内调用挂起函数
        lifecycleScope.launch {
            // The flag is set at the start of the coroutine and cleared in finally, so success, a
            // rejected status or an exception all allow a new attempt afterwards.
            try {
                // 设置处理状态为true，防止重复提交
                isProcessingPayment = true
                showLoading(true)

                // 构建请求体，使用选定套餐的价格作为订阅金额、货币类型
                val subscriptionRequest = VipSubscriptionRequest(
                    plan.id,
                    plan.name,
                    plan.price.replace("¥", ""),
                    "CNY",
                    paymentMethod
                )

                // 发送网络请求
                val response = ApiClient.apiService.createVipSubscription(subscriptionRequest)

                if (response.isSuccessful) {
                    val apiResponse = response.body()
                    if (apiResponse != null) {
                        // Both "success" and "pending" count as an order the payment screen can
                        // handle; any other status shows the server's message.
                        when (apiResponse.status) {
                            "success", "pending" -> {
                                // 直接跳转到支付页面，并传递orderId
                                navigateToScanPayActivity(plan, apiResponse.orderId, paymentMethod)
                            }

                            else -> {
                                handleError("VIP订阅失败: ${apiResponse.message}")
                            }
                        }
                    } else {
                        handleError("服务器返回数据异常")
                    }
                } else {
                    // Non-2xx responses show only the HTTP status message, not the response body.
                    handleError("VIP订阅失败: ${response.message()}")
                }
            } catch (e: Exception) {
                handleError("支付过程中出现错误: ${e.message}")
            } finally {
                // 重置处理状态
                isProcessingPayment = false
                showLoading(false)
            }
        }
    }


    /**
     * 显示/隐藏加载动画
     */
    private fun showLoading(show: Boolean) {
        // The button is always the opposite of the spinner, so it cannot be pressed while a
        // request runs.
        loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
        subscribeBtn.isEnabled = !show
    }

    /**
     * 错误处理
     */
    private fun handleError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * [Description navigateToScanPayActivity]
     * Navigates to ScanPayActivity to display payment QR code
     * @param plan VIP套餐信息，将传递给支付页面
     * @param orderId 订单ID，将传递给支付页面
     * @param paymentMethod 支付方式，将传递给支付页面
     */
    private fun navigateToScanPayActivity(
        plan: VipPlan,
        orderId: String? = null,
        paymentMethod: String? = null
    ) {

        try {
            // Optional values are added only when they are not null, so the receiving screen finds
            // those keys missing rather than holding null.
            val intent = Intent(this, ScanPayActivity::class.java).apply {
                // 传递完整的套餐信息
                putExtra("PLAN_ID", plan.id)
                putExtra("PLAN_NAME", plan.name)
                putExtra("PLAN_DESCRIPTION", plan.description)
                putExtra("PLAN_PRICE", plan.price)
                putExtra("DURATION_DAYS", plan.durationDays)
                plan.originalPrice?.let { putExtra("ORIGINAL_PRICE", it) }

                // 传递订单ID（如果有的话）
                orderId?.let { putExtra("ORDER_ID", it) }

                // 传递支付方式
                paymentMethod?.let { putExtra("PAYMENT_METHOD", it) }

            }

            // startActivity can throw, for example ActivityNotFoundException, which the catch
            // below turns into a toast.
            startActivity(intent)

        } catch (e: Exception) {
            Toast.makeText(this, "跳转到支付页面失败: ${e.message}", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * [Description UpdateCurrentUserVipStatus]
     * Updates the current user's VIP status and related information.
     */
    private fun updateCurrentUserVipStatus(onComplete: () -> Unit = VipSubscribeActivityUpdateCurrentUserVipStatusClosure) {
        // 在协程作用域内调用挂起函数
        lifecycleScope.launch {
            try {
                // 获取最新的VIP状态
                val vipStatusResponse = ApiClient.apiService.getUserVipStatus()
                if (vipStatusResponse.isSuccessful) {
                    val vipStatusData = vipStatusResponse.body()
                    if (vipStatusData != null) {
                        // 更新UserManager中的用户信息
                        val currentUser = UserManager.getInstance(this@VipSubscribeActivity).getCurrentUser()
                        // Without a current user nothing is saved, and the response is discarded.
                        if (currentUser != null) {
                            val updatedUser = currentUser.copy(
                                isVip = vipStatusData.isVip,
                                vipExpireDate = vipStatusData.expireDate
                            )
                            UserManager.getInstance(this@VipSubscribeActivity).saveUserSession(updatedUser,
                                currentUser.token)

                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs in finally, so the callback fires after success, an unsuccessful response
                // or an exception alike.
                onComplete()
            }
        }
    }

    // 支付方式数据类
    data class PaymentMethod(val name: String, val value: String, val iconRes: Int)
}
