/*
 * Runs a one-tap login screen. It reads the device's own line number through TelephonyManager,
 * shows a masked form of it, and, when the agreement box is checked and the user taps, sends that
 * number to the backend through directPhoneLogin with no code check. Phone permissions are
 * requested at start and again at tap time. The shared quickLoginPending flag lets the permission
 * callback resume a login the user already started. On success the session is saved, the push
 * alias is set and the VIP status is refreshed, and only after that refresh ends does the screen
 * ask for notification permission and close.
 */
package com.lanvaro.longhubang.ui.auth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.DirectPhoneLoginRequest
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.push.JPushManager
import com.lanvaro.longhubang.utils.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {

    /**
     * Taken from ApiClient when the activity object is built. Both the login call and the VIP
     * refresh use it.
     */
    internal val apiService = ApiClient.apiService
    /**
     * Assigned in onCreate before any other method runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var userManager: UserManager

    // UI组件
    private lateinit var tvPhoneNumber: TextView
    private lateinit var btnQuickLogin: Button
    private lateinit var btnOtherLogin: Button
    private lateinit var cbAgreement: CheckBox
    private lateinit var tvAgreement: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Set to true only in attemptQuickLogin, when permissions still have to be asked. The phone
     * permission callback reads it, so the request made from onCreate (flag false) only refreshes
     * the displayed number and does not log in.
     */
    private var quickLoginPending = false

    // Activity Result Launcher for notification permission
    private val requestNotificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // This callback runs on the main thread after the user answers. It is launched only
            // from requestNotificationPermissionIfNeeded, and only on API 33 and above.
            Toast.makeText(this, "\u901a\u77e5\u6743\u9650\u5df2\u5f00\u542f", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "\u672a\u5f00\u542f\u901a\u77e5\u6743\u9650\uff0c\u5c06\u65e0\u6cd5\u63a5\u6536\u63a8\u9001\u6d88\u606f", Toast.LENGTH_LONG).show()
        }
    }

    // Permission launcher for phone number
    private val requestPhonePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // Permissions that were already granted are not part of the result map
        val readPhoneStateGranted = permissions[Manifest.permission.READ_PHONE_STATE]
            ?: (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)
        // Uses the same fallback as READ_PHONE_STATE, so a permission held before the request
        // still counts as granted.
        val readPhoneNumbersGranted = permissions[Manifest.permission.READ_PHONE_NUMBERS]
            ?: (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)
                == PackageManager.PERMISSION_GRANTED)

        // Both permissions are required. If either is denied, a toast is shown and any pending
        // quick login is not carried out.
        if (readPhoneStateGranted && readPhoneNumbersGranted) {
            displayMaskedPhoneNumber()
            // Continues the login that attemptQuickLogin paused to ask for permissions.
            if (quickLoginPending) performQuickLogin()
        } else {
            Toast.makeText(this, "\u9700\u8981\u8bfb\u53d6\u624b\u673a\u53f7\u7801\u6743\u9650\u624d\u80fd\u663e\u793a\u672c\u673a\u53f7\u7801", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The order matters. userManager and the views must exist before any listener or permission
     * callback can use them, and the permission check runs last because it may write to
     * tvPhoneNumber.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // 初始化UserManager
        userManager = UserManager.getInstance(this)

        // 初始化视图
        initViews()

        // 设置监听器
        setupListeners()

        // 检查权限并获取手机号
        checkAndRequestPhonePermissions()
    }

    /**
     * Binds every lateinit view before setupAgreementText, setupListeners or showLoading touch
     * them.
     */
    private fun initViews() {
        tvPhoneNumber = findViewById(R.id.tv_phone_number)
        btnQuickLogin = findViewById(R.id.btn_quick_login)
        btnOtherLogin = findViewById(R.id.btn_other_login)
        cbAgreement = findViewById(R.id.cb_agreement)
        tvAgreement = findViewById(R.id.tv_agreement)
        progressBar = findViewById(R.id.progress_bar)

        // 设置协议文本（带有链接）
        setupAgreementText()
    }

    private fun setupListeners() {
        // 一键登录按钮
        btnQuickLogin.setOnClickListener {
            attemptQuickLogin()
        }

        // 其他登录方式按钮
        btnOtherLogin.setOnClickListener {
            startActivity(TraditionalLoginActivity.newIntent(this))
        }
    }

    /**
     * Collects only the permissions not yet granted. When none are missing the launcher is not
     * started and its callback never fires, so the number is shown directly.
     */
    private fun checkAndRequestPhonePermissions() {
        val permissions = mutableListOf<String>()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)
            != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
        }

        if (permissions.isNotEmpty()) {
            requestPhonePermissionLauncher.launch(permissions.toTypedArray())
        } else {
            displayMaskedPhoneNumber()
        }
    }

    /**
     * Masks by keeping the first three characters, adding four stars, and keeping everything from
     * index 7. For example "13812345678" becomes "138****5678". Any result from getPhoneNumber
     * that is null, empty or not exactly 11 characters long gets the fallback text.
     */
    private fun displayMaskedPhoneNumber() {
        val phoneNumber = getPhoneNumber()
        if (!phoneNumber.isNullOrEmpty() && phoneNumber.length == 11) {
            val maskedNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7)
            tvPhoneNumber.text = maskedNumber
        } else {
            tvPhoneNumber.text = "\u672a\u8bc6\u522b\u5230\u672c\u673a\u53f7\u7801"
        }
    }

    /**
     * Joins six string resources into one text, then finds the start of each clickable piece with
     * indexOf.
     */
    private fun setupAgreementText() {
        val fullText = getString(R.string.agreement_text) +
                getString(R.string.user_agreement) +
                getString(R.string.agreement_and) +
                getString(R.string.privacy_agreement) +
                getString(R.string.agreement_separator) +
                getString(R.string.telecom_service)

        val spannableString = SpannableString(fullText)

        // 用户协议点击事件
        val userAgreementStart = fullText.indexOf(getString(R.string.user_agreement))
        // indexOf returns the first match. If this phrase also appears inside an earlier resource,
        // the span lands there. It cannot return -1, because fullText was built from this same
        // string.
        val userAgreementEnd = userAgreementStart + getString(R.string.user_agreement).length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openAgreementPage("user")
            }
            // Draws the link in a fixed color with no underline, in place of the default link
            // style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#4A90E2")
                ds.isUnderlineText = false
            }
        }, userAgreementStart, userAgreementEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 隐私政策点击事件
        val privacyStart = fullText.indexOf(getString(R.string.privacy_agreement))
        // The privacy span uses the same first-match rule as the user agreement span.
        val privacyEnd = privacyStart + getString(R.string.privacy_agreement).length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openAgreementPage("privacy")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#4A90E2")
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 天翼账号认证服务条款点击事件
        val telecomStart = fullText.indexOf(getString(R.string.telecom_service))
        // The telecom terms span follows the same first-match rule.
        val telecomEnd = telecomStart + getString(R.string.telecom_service).length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openAgreementPage("telecom")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#4A90E2")
                ds.isUnderlineText = false
            }
        }, telecomStart, telecomEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvAgreement.text = spannableString
        // A ClickableSpan gets taps only when LinkMovementMethod is set. The transparent highlight
        // color hides the tint shown while a span is pressed.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.highlightColor = Color.TRANSPARENT
    }

    /**
     * Maps a span key to a title and shows it in a toast. Any key not listed gets the generic
     * title.
     */
    private fun openAgreementPage(type: String) {
        val title = when(type) {
            "user" -> "\u7528\u6237\u534f\u8bae"
            "privacy" -> "\u9690\u79c1\u653f\u7b56"
            "telecom" -> "\u5929\u7ffc\u8d26\u53f7\u8ba4\u8bc1\u670d\u52a1\u6761\u6b3e"
            else -> "\u534f\u8bae"
        }
        Toast.makeText(this, "\u6253\u5f00$title", Toast.LENGTH_SHORT).show()
    }

    /**
     * Disables both buttons while a request is in flight, so another login or a switch to the
     * other login screen cannot start during it.
     */
    internal fun showLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        btnQuickLogin.isEnabled = !show
        btnOtherLogin.isEnabled = !show
    }

    /**
     * The agreement checkbox is checked first. Without it, no permission is asked and no request
     * is made.
     */
    private fun attemptQuickLogin() {
        if (!cbAgreement.isChecked) {
            Toast.makeText(this, "\u8bf7\u5148\u9605\u8bfb\u5e76\u540c\u610f\u76f8\u5173\u534f\u8bae", Toast.LENGTH_SHORT).show()
            return
        }

        val permissions = mutableListOf<String>()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)
            != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
        }

        if (permissions.isNotEmpty()) {
            // Tells the permission callback to call performQuickLogin once both permissions are
            // granted.
            quickLoginPending = true
            requestPhonePermissionLauncher.launch(permissions.toTypedArray())
        } else {
            performQuickLogin()
        }
    }

    /**
     * Applies the same 11-character rule as displayMaskedPhoneNumber. On any other value a dialog
     * is shown and no network call is made.
     */
    private fun performQuickLogin() {
        val phoneNumber = getPhoneNumber()

        if (phoneNumber.isNullOrEmpty() || phoneNumber.length != 11) {
            AlertDialog.Builder(this)
                .setTitle("\u65e0\u6cd5\u83b7\u53d6\u672c\u673a\u53f7\u7801")
                .setMessage("\u65e0\u6cd5\u81ea\u52a8\u83b7\u53d6\u60a8\u7684\u624b\u673a\u53f7\u7801\uff0c\u8bf7\u4f7f\u7528\u624b\u673a\u53f7+\u5bc6\u7801\u767b\u5f55")
                .setPositiveButton("\u786e\u5b9a", null)
                .show()
            return
        }

        // 直接登录，无需验证码
        performDirectLogin(phoneNumber)
    }

    /**
     * Runs on an IO coroutine and swallows every exception. Because onComplete is called from
     * finally on the main thread, it runs whether the request succeeds, fails, returns no body, or
     * the user turns out not to be logged in.
     */
    internal fun updateVipStatusAfterLogin(onComplete: () -> Unit = {}) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = apiService.getUserVipStatus()
                if (response.isSuccessful) {
                    response.body()?.let { vipStatus ->
                        if (userManager.isLoggedIn()) {
                            val currentUser = userManager.getCurrentUser()
                            if (currentUser != null) {
                                // Copies the stored user with only the two VIP fields replaced,
                                // then saves it again under the token it already had.
                                val updatedUser = currentUser.copy(
                                    isVip = vipStatus.isVip,
                                    vipExpireDate = vipStatus.expireDate
                                )
                                userManager.saveUserSession(updatedUser, currentUser.token)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Switches back to Main because callers touch the UI in onComplete.
                withContext(Dispatchers.Main) {
                    onComplete()
                }
            }
        }
    }

    /**
     * Any exception here, such as a SecurityException from TelephonyManager, is logged and turns
     * into a null return.
     */
    private fun getPhoneNumber(): String? {
        try {
            val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var phoneNumber: String? = null

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
                phoneNumber = telephonyManager.line1Number
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS)
                == PackageManager.PERMISSION_GRANTED) {
                // When both permissions are granted this second read replaces the first, so the
                // value comes from whichever check passed last.
                phoneNumber = telephonyManager.line1Number
            }

            // Removes a leading country prefix, spaces and hyphens. For example "+86
            // 138-1234-5678" becomes "13812345678", which then meets the 11-character rule.
            phoneNumber = phoneNumber?.replace("+86", "")?.replace(" ", "")?.replace("-", "")

            Log.d("LoginActivity", "\u83b7\u53d6\u5230\u7684\u624b\u673a\u53f7: $phoneNumber")

            return phoneNumber
        } catch (e: Exception) {
            Log.e("LoginActivity", "\u83b7\u53d6\u624b\u673a\u53f7\u7801\u5931\u8d25", e)
            return null
        }
    }

    /**
     * Shows loading, calls the backend on an IO coroutine and handles the result on Main. A thrown
     * exception becomes a null response, so every failure reaches the same toast branch.
     */
    private fun performDirectLogin(phoneNumber: String) {
        showLoading(true)

        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                apiService.directPhoneLogin(DirectPhoneLoginRequest(phoneNumber))
            } catch (e: Exception) {
                Log.e("LoginActivity", "\u4e00\u952e\u767b\u5f55\u5931\u8d25", e)
                null
            }
            withContext(Dispatchers.Main) {
                // Loading is hidden before the result is checked, so the buttons are enabled again
                // after a failure as well as after a success.
                showLoading(false)
                val authData = response?.body()?.data
                // The check fails for a null response, an unsuccessful HTTP status, a body code
                // other than 0, or missing data. The first test rules out a null response, so
                // response is non-null in the later tests.
                if (response?.isSuccessful != true || response.body()?.code != 0 || authData == null) {
                    // Prefers the server's message and uses the built-in text only when there is
                    // no body or message.
                    Toast.makeText(this@LoginActivity, response?.body()?.message ?: "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show()
                    return@withContext
                }
                // The session must be saved before the VIP refresh, because
                // updateVipStatusAfterLogin reads the current user from userManager.
                userManager.saveUserSession(authData.user, authData.token)
                // Uses the user id as the push alias, so pushes can reach this account.
                JPushManager.getInstance(this@LoginActivity).setAlias(authData.user.id)
                updateVipStatusAfterLogin {
                    requestNotificationPermissionIfNeeded()
                    // The screen closes only after the VIP refresh completes, whether it succeeded
                    // or not.
                    finish()
                }
            }
        }
    }

    // 请求通知权限
    internal fun requestNotificationPermissionIfNeeded() {
        Log.d("LoginActivity", "\u68c0\u67e5\u901a\u77e5\u6743\u9650 - Android \u7248\u672c: ${Build.VERSION.SDK_INT}")

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that level
        // nothing is requested and only a log line is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d("LoginActivity", "Android 13+\uff0c\u9700\u8981\u8bf7\u6c42\u901a\u77e5\u6743\u9650")
            val hasPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (!hasPermission) {
                Log.d("LoginActivity", "\u5f00\u59cb\u8bf7\u6c42\u901a\u77e5\u6743\u9650")
                // The result is handled by requestNotificationPermissionLauncher, which reports
                // the outcome in a toast.
                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                Log.d("LoginActivity", "\u901a\u77e5\u6743\u9650\u5df2\u6388\u4e88")
            }
        } else {
            Log.d("LoginActivity", "Android 12 \u53ca\u4ee5\u4e0b\uff0c\u4e0d\u9700\u8981\u8bf7\u6c42\u901a\u77e5\u6743\u9650")
        }
    }
}
