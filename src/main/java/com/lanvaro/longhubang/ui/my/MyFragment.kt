/*
 * Builds the personal-center screen. It shows a profile header that depends on login state, a grid
 * of feature shortcuts and a list of settings rows, each wired to open another screen. Most
 * entries check UserManager and send guests to LoginActivity with a toast, and stock selection
 * also requires VIP status. updateUI repaints the header after the views are bound and on every
 * resume. For logged-in users it starts a coroutine that refreshes VIP data from ApiClient and
 * stores it through UserManager. It then writes the status line, falling back to the stored user
 * when the request fails.
 */
package com.lanvaro.longhubang.ui.my

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.FunctionItem
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.favorites.FavoritesActivity
import com.lanvaro.longhubang.ui.hottest.HotStocksActivity
import com.lanvaro.longhubang.ui.selection.StockSelectionActivity
import com.lanvaro.longhubang.utils.UserManager
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Holds the header views and the shortcut grid as lateinit fields, bound in onViewCreated. Any
 * method touching them before initViews or initFunctionGrid has run would throw
 * UninitializedPropertyAccessException.
 */
class MyFragment : Fragment() {

    private lateinit var userAvatarImageView: ImageView
    private lateinit var userNameTextView: TextView
    private lateinit var userStatusTextView: TextView
    /**
     * Shown only while logged in; updateUI toggles it between VISIBLE and GONE.
     */
    private lateinit var logoutButton: Button

    private lateinit var functionRecyclerView: RecyclerView
    private lateinit var functionAdapter: FunctionGridAdapter

    /**
     * Assigned in onViewCreated before updateUI, which reads it immediately to decide which header
     * state to draw.
     */
    private lateinit var userManager: UserManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.my)
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must come before updateUI below, because every login check and the header repaint
        // go through this instance.
        userManager = UserManager.getInstance(requireContext())

        // View binding runs before updateUI, since updateUI writes to the lateinit text and image
        // views.
        initViews(view)
        initFunctionGrid(view)
        updateUI()
    }

    override fun onResume() {
        super.onResume()
        // Repaints on every resume so the header reflects a login or logout done in another
        // activity, such as after returning from LoginActivity. On first display this runs right
        // after onViewCreated, so the header is drawn and the VIP fetch is started twice.
        updateUI()
    }

    private fun initViews(view: View) {
        userAvatarImageView = view.findViewById(R.id.user_avatar)
        userNameTextView = view.findViewById(R.id.user_name)
        userStatusTextView = view.findViewById(R.id.user_status)
        logoutButton = view.findViewById(R.id.btn_logout)

        logoutButton.setOnClickListener { handleLogout() }

        view.findViewById<LinearLayout>(R.id.item_account_settings)
            .setOnClickListener { handleAccountSettingsClick() }

        view.findViewById<LinearLayout>(R.id.item_notifications)
            .setOnClickListener { handleNotificationsClick() }

        view.findViewById<LinearLayout>(R.id.item_help_feedback)
            .setOnClickListener { handleHelpFeedbackClick() }

        view.findViewById<LinearLayout>(R.id.item_share_app)
            .setOnClickListener { handleShareAppBottomClick() }

        view.findViewById<LinearLayout>(R.id.item_about)
            .setOnClickListener { handleAboutClick() }

        view.findViewById<LinearLayout>(R.id.item_version)
            .apply {
                // A short tap only shows the version toast; the long-press path leads to the debug
                // screen.
                setOnClickListener { handleVersionClick() }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire when the finger lifts.
                setOnLongClickListener { handleJPushDebugClick(); true }
            }
    }

    private fun initFunctionGrid(view: View) {
        functionRecyclerView = view.findViewById(R.id.rv_function_grid)
        // The ids here must match the branches in handleFunctionItemClick; the labels and icons
        // are only for display.
        val functionItems = listOf(
            FunctionItem(1, "我的关注", R.mipmap.ic_gz),
            FunctionItem(2, "VIP订阅", R.mipmap.ic_vip),
            FunctionItem(3, "自选股", R.mipmap.ic_zxg),
            FunctionItem(4, "条件选股", R.mipmap.ic_tjfilter),
            FunctionItem(5, "大单排行", R.mipmap.ic_dadan)
        )
        functionAdapter = FunctionGridAdapter(functionItems) { item -> handleFunctionItemClick(item) }
        // Four columns for five items, so the first row holds ids 1 to 4 and the fifth item sits
        // alone on a second row.
        val layoutManager = GridLayoutManager(requireContext(), 4)
        functionRecyclerView.layoutManager = layoutManager
        functionRecyclerView.adapter = functionAdapter
    }

    private fun handleFunctionItemClick(item: FunctionItem) {
        // Dispatches on the numeric id rather than the label; an id with no branch falls through
        // the when and the click does nothing.
        when (item.id) {
            1 -> handleMyFollowsClick()
            2 -> handleVipSubscribeClick()
            3 -> handleMyFavoritesClick()
            4 -> handleStockSelectionClick()
            5 -> handleHotStocksClick()
        }
    }

    private fun handleMyFavoritesClick() {
        if (!userManager.isLoggedIn()) {
            // Every login gate follows this order: it starts LoginActivity, shows a toast and
            // returns, so the target screen is never opened for a guest.
            redirectToLogin()
            Toast.makeText(requireContext(), "请先登录以查看自选股", Toast.LENGTH_SHORT).show()
            return
        }

        // Any exception from startActivity is caught, for example an activity missing from the
        // manifest, and reported with a toast instead of crashing the fragment.
        try {
            startActivity(Intent(activity, FavoritesActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleVipSubscribeClick() {
        if (!userManager.isLoggedIn()) {
            redirectToLogin()
            Toast.makeText(requireContext(), "请先登录以开通VIP", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            startActivity(Intent(activity, VipSubscribeActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleLogout() {
        // Clears the session first so that updateUI takes its logged-out branch. That branch hides
        // this button, resets the texts and swaps in the default avatar.
        userManager.logout()
        updateUI()
    }

    private fun redirectToLogin() {
        startActivity(Intent(activity, LoginActivity::class.java))
    }

    private fun handleMyFollowsClick() {
        if (!userManager.isLoggedIn()) {
            redirectToLogin()
            Toast.makeText(requireContext(), "请先登录以查看关注列表", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // Moves within the navigation graph instead of starting an activity. navigate throws
            // if the current destination has no such action, which the catch turns into a toast.
            findNavController().navigate(R.id.action_nav_my_to_nav_follows)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleStockSelectionClick() {
        if (!userManager.isLoggedIn()) {
            redirectToLogin()
            Toast.makeText(requireContext(), "请先登录以使用条件选股", Toast.LENGTH_SHORT).show()
            return
        }

        // This is checked only after the login check, so a guest is sent to login rather than
        // shown the VIP dialog. isVipUser reads the locally stored flag, which
        // fetchLatestVipStatus keeps updated.
        if (!userManager.isVipUser()) {
            showVipRequiredDialog()
            return
        }

        try {
            startActivity(Intent(activity, StockSelectionActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleNotificationsClick() {
        if (!userManager.isLoggedIn()) {
            redirectToLogin()
            Toast.makeText(requireContext(), "请先登录以查看消息通知", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            startActivity(Intent(activity, NotificationsActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showVipRequiredDialog() {
        try {
            // The positive button opens the subscribe screen directly, without repeating the login
            // check, because this dialog is only reached after that check has passed.
            AlertDialog.Builder(requireContext())
                .setTitle("VIP专属功能")
                .setMessage("该功能仅限VIP用户使用，请开通VIP会员后使用")
                .setPositiveButton("立即开通") { dialog, _ ->
                    dialog.dismiss()
                    startActivity(Intent(activity, VipSubscribeActivity::class.java))
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .setCancelable(true)
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "弹窗显示失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleAccountSettingsClick() {
        if (!userManager.isLoggedIn()) {
            redirectToLogin()
            Toast.makeText(requireContext(), "请先登录以访问账户设置", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            startActivity(Intent(activity, AccountSettingsActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleHelpFeedbackClick() {
        try {
            startActivity(Intent(activity, HelpFeedbackActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleAboutClick() {
        try {
            startActivity(Intent(activity, AboutActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleVersionClick() {
        Toast.makeText(requireContext(), "当前版本: v1.0.0", Toast.LENGTH_SHORT).show()
    }

    private fun handleJPushDebugClick() {
        try {
            startActivity(Intent(activity, JPushDebugActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleShareAppClick() {
        try {
            val appName = getString(R.string.app_name)
            // The text is assembled from the app_name string resource, so the shared message
            // follows whatever that resource holds.
            val shareText = "推荐您使用${appName}APP，实时掌握游资龙虎榜数据，洞察市场先机！\n下载地址：https://app-host.example/app/download"
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "推荐应用：$appName")
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            // Wrapping the intent in a chooser makes the user pick a target app each time. If no
            // app can receive text/plain, the exception lands in the catch below.
            startActivity(Intent.createChooser(shareIntent, "分享到"))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "分享失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The settings-row share entry has its own name but does exactly what handleShareAppClick
     * does.
     */
    private fun handleShareAppBottomClick() = handleShareAppClick()

    private fun handleHotStocksClick() {
        if (!userManager.isLoggedIn()) {
            redirectToLogin()
            Toast.makeText(requireContext(), "请先登录以查看大单排行", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            startActivity(Intent(activity, HotStocksActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "页面跳转失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateUI() {
        if (userManager.isLoggedIn()) {
            val currentUser = userManager.getCurrentUser()
            // The elvis chain falls back only on null: a null nickname uses the phone, both null
            // gives the generic label, and an empty nickname is shown as blank.
            val displayName = currentUser?.nickname ?: currentUser?.phone ?: "用户"
            userNameTextView.text = displayName

            // 加載用戶頭像
            loadUserAvatar(currentUser?.avatar)

            // 從服務器獲取最新的VIP狀態
            fetchLatestVipStatus()

            logoutButton.visibility = View.VISIBLE
            // Clears the tap-to-login listener set in the logged-out branch, so the name is inert
            // once the user is logged in.
            userNameTextView.setOnClickListener(null)
        } else {
            userNameTextView.text = "请登录"
            userStatusTextView.text = "未登录"
            logoutButton.visibility = View.GONE

            // 加載默認頭像
            loadDefaultAvatar()

            // In the logged-out state the name text acts as a login shortcut.
            userNameTextView.setOnClickListener { redirectToLogin() }
        }
    }

    private fun fetchLatestVipStatus() {
        // Launched in lifecycleScope, so the request is tied to the fragment's lifecycle. The view
        // writes below only happen when the host activity is still attached.
        lifecycleScope.launch {
            try {
                val response = ApiClient.apiService.getUserVipStatus()
                // A non-2xx response falls back to stored data. A successful response with a null
                // body changes nothing, leaving the previous status text.
                if (response.isSuccessful) {
                    val vipStatus = response.body()
                    if (vipStatus != null) {
                        // 更新 UserManager 中的用戶數據
                        val currentUser = userManager.getCurrentUser()
                        if (currentUser != null) {
                            // Only the VIP fields are replaced. The rest of the stored user is
                            // carried over, and the existing token is passed back so the session
                            // is saved with the same credentials.
                            val updatedUser = currentUser.copy(
                                isVip = vipStatus.isVip,
                                vipExpireDate = vipStatus.expireDate
                            )
                            userManager.saveUserSession(updatedUser, currentUser.token)

                            // 在 UI 線程更新 VIP 狀態顯示
                            activity?.runOnUiThread {
                                // A VIP flag alone is not enough: the expiry date must also parse
                                // and lie in the future, or the user is shown as ordinary.
                                if (vipStatus.isVip && isVipNotExpired(vipStatus.expireDate)) {
                                    // A VIP user with no expiry date would show the plain VIP
                                    // label, but isVipNotExpired returns false for a null or empty
                                    // date, so this branch always has a date to print.
                                    userStatusTextView.text = "VIP用户${if (vipStatus.expireDate.isNullOrEmpty()) "" else " (到期: ${vipStatus.expireDate})"}"
                                } else {
                                    userStatusTextView.text = "普通用户"
                                }
                            }
                        }
                    }
                } else {
                    // 如果 API 調用失敗，使用本地數據
                    showFallbackStatus()
                }
            } catch (e: Exception) {
                // 如果請求失敗，使用本地數據
                showFallbackStatus()
                e.printStackTrace()
            }
        }
    }

    private fun showFallbackStatus() {
        // Reads the user saved by UserManager, which may hold VIP data stored by an earlier
        // successful fetch. A null user shows the ordinary label.
        val currentUser = userManager.getCurrentUser()
        activity?.runOnUiThread {
            if (currentUser?.isVip == true && isVipNotExpired(currentUser.vipExpireDate)) {
                userStatusTextView.text = "VIP用户${if (currentUser.vipExpireDate.isNullOrEmpty()) "" else " (到期: ${currentUser.vipExpireDate})"}"
            } else {
                userStatusTextView.text = "普通用户"
            }
        }
    }

    private fun isVipNotExpired(expireDate: String?): Boolean {
        // A missing date counts as expired, so a VIP flag without an expiry date never shows as
        // VIP.
        if (expireDate.isNullOrEmpty()) return false

        return try {
            // A new formatter is built on each call, and the pattern has no time part, so the date
            // parses to midnight at the start of that day in the default time zone.
            val format = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
            val expire = format.parse(expireDate)
            val now = Date()
            // The comparison is strict: a date equal to today parses to midnight, which is already
            // past, so the membership counts as expired for the whole of its final day. A string
            // that does not parse, or parses to null, also gives false.
            expire != null && expire.after(now)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // 加載用戶頭像
    private fun loadUserAvatar(avatarUrl: String?) {
        // Null and empty both skip the network load and draw the default avatar.
        if (!avatarUrl.isNullOrEmpty()) {
            try {
                // 處理相對路徑的頭像URL
                val fullAvatarUrl = if (avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://")) {
                    avatarUrl
                } else {
                    // 如果是相對路徑，添加完整的base URL
                    val baseUrl = "http://www.app-host.example"
                    "$baseUrl$avatarUrl"
                }

                Log.d("MyFragment", "加载头像: $fullAvatarUrl")

                // 配置 Glide 選項
                val requestOptions = RequestOptions()
                    .circleCrop() // 圓形裁剪
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // 磁盤緩存
                    .placeholder(R.drawable.ic_my) // 加載中的占位圖
                    .error(R.drawable.ic_my) // 加載失敗的錯誤圖

                // 使用 Glide 加載網絡圖片
                Glide.with(this)
                    .load(fullAvatarUrl)
                    .apply(requestOptions)
                    .into(userAvatarImageView)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("MyFragment", "头像加载失败: ${e.message}")
                // 如果加載失敗，使用默認頭像
                loadDefaultAvatar()
            }
        } else {
            // 如果沒有頭像URL，使用默認頭像
            loadDefaultAvatar()
        }
    }

    // 加載默認頭像
    private fun loadDefaultAvatar() {
        try {
            // 配置 Glide 選項
            val requestOptions = RequestOptions()
                .circleCrop() // 圓形裁剪

            // 使用 Glide 加載默認頭像
            Glide.with(this)
                .load(R.drawable.ic_my)
                .apply(requestOptions)
                .into(userAvatarImageView)
        } catch (e: Exception) {
            e.printStackTrace()
            // 如果 Glide 加載失敗，直接設置圖片
            userAvatarImageView.setImageResource(R.drawable.ic_my)
        }
    }
}
