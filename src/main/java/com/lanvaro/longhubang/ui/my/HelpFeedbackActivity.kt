/*
 * Builds a help-and-feedback screen with four FAQ entries that expand when tapped, a feedback
 * form, and two contact entries that open dialogs. onCreate binds every view in initViews first,
 * then wires the listeners, then preselects the bug chip, so anything that touches a lateinit view
 * must run after initViews. A submission goes through handleSubmitFeedback, which checks login and
 * the input before submitFeedback shows the loading state. submitFeedback then hands the values
 * and this activity to a coroutine block on lifecycleScope. showLoading is internal, so code
 * outside the class can end the loading state.
 */
package com.lanvaro.longhubang.ui.my

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.utils.UserManager

import kotlinx.coroutines.launch

class HelpFeedbackActivity : AppCompatActivity() {
    
    /**
     * Assigned in onCreate and read on every submit to decide whether the user must log in first.
     */
    private lateinit var userManager: UserManager
    private lateinit var toolbar: MaterialToolbar
    private lateinit var loadingProgressBar: ProgressBar
    
    // FAQ相关视图
    private lateinit var faqItem1: LinearLayout
    private lateinit var faqItem2: LinearLayout
    private lateinit var faqItem3: LinearLayout
    private lateinit var faqItem4: LinearLayout
    private lateinit var faqAnswer1: TextView
    private lateinit var faqAnswer2: TextView
    private lateinit var faqAnswer3: TextView
    private lateinit var faqAnswer4: TextView
    
    // 反馈表单相关视图
    private lateinit var chipGroupFeedbackType: ChipGroup
    /**
     * chipBug, etFeedbackContent and etContactInfo are internal rather than private, so other code
     * in the module can read or reset the form. They are only valid after initViews has run.
     */
    internal lateinit var chipBug: Chip
    private lateinit var chipSuggestion: Chip
    private lateinit var chipExperience: Chip
    private lateinit var chipOther: Chip
    internal lateinit var etFeedbackContent: TextInputEditText
    internal lateinit var etContactInfo: TextInputEditText
    private lateinit var btnSubmitFeedback: Button
    
    // 联系客服相关视图
    private lateinit var itemContactPhone: LinearLayout
    private lateinit var itemContactEmail: LinearLayout
    
    /**
     * Order matters here. Both setup methods and the default chip selection read lateinit views
     * assigned in initViews. Checking chipBug last makes "bug" the type when the user changes
     * nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_feedback)
        
        userManager = UserManager.getInstance(this)
        
        initViews()
        setupClickListeners()
        setupFAQClickListeners()
        // 设置默认选中
        chipBug.isChecked = true
    }
    
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        loadingProgressBar = findViewById(R.id.loading_progress_bar)
        
        // FAQ相关
        faqItem1 = findViewById(R.id.faq_item_1)
        faqItem2 = findViewById(R.id.faq_item_2)
        faqItem3 = findViewById(R.id.faq_item_3)
        faqItem4 = findViewById(R.id.faq_item_4)
        faqAnswer1 = findViewById(R.id.faq_answer_1)
        faqAnswer2 = findViewById(R.id.faq_answer_2)
        faqAnswer3 = findViewById(R.id.faq_answer_3)
        faqAnswer4 = findViewById(R.id.faq_answer_4)
        
        // 反馈表单相关
        chipGroupFeedbackType = findViewById(R.id.chip_group_feedback_type)
        chipBug = findViewById(R.id.chip_bug)
        chipSuggestion = findViewById(R.id.chip_suggestion)
        chipExperience = findViewById(R.id.chip_experience)
        chipOther = findViewById(R.id.chip_other)
        etFeedbackContent = findViewById(R.id.et_feedback_content)
        etContactInfo = findViewById(R.id.et_contact_info)
        btnSubmitFeedback = findViewById(R.id.btn_submit_feedback)
        
        // 联系客服相关
        itemContactPhone = findViewById(R.id.item_contact_phone)
        itemContactEmail = findViewById(R.id.item_contact_email)
        
        // 设置toolbar返回按钮点击事件
        toolbar.setNavigationOnClickListener {
            // Closes the screen rather than navigating up, so the back arrow returns to whatever
            // started this activity.
            finish()
        }
    }
    
    private fun setupClickListeners() {
        // 提交反馈按钮
        btnSubmitFeedback.setOnClickListener {
            handleSubmitFeedback()
        }
        
        // 联系电话
        itemContactPhone.setOnClickListener {
            handleContactPhoneClick()
        }
        
        // 联系邮箱
        itemContactEmail.setOnClickListener {
            handleContactEmailClick()
        }
    }
    
    private fun setupFAQClickListeners() {
        faqItem1.setOnClickListener {
            toggleFAQAnswer(faqAnswer1)
        }
        
        faqItem2.setOnClickListener {
            toggleFAQAnswer(faqAnswer2)
        }
        
        faqItem3.setOnClickListener {
            toggleFAQAnswer(faqAnswer3)
        }
        
        faqItem4.setOnClickListener {
            toggleFAQAnswer(faqAnswer4)
        }
    }
    
    /**
     * Flips between VISIBLE and GONE, and GONE removes the answer from the layout so the item
     * collapses. A view left INVISIBLE counts as hidden and becomes VISIBLE.
     */
    private fun toggleFAQAnswer(answerView: android.widget.TextView) {
        if (answerView.visibility == android.view.View.VISIBLE) {
            answerView.visibility = android.view.View.GONE
        } else {
            answerView.visibility = android.view.View.VISIBLE
        }
    }
    
    private fun handleSubmitFeedback() {
        // Login is checked before any input validation, so a logged-out user is sent to login even
        // with an empty form. The typed text stays in the fields because this activity is not
        // finished.
        if (!userManager.isLoggedIn()) {
            Toast.makeText(this, "请先登录以提交反馈", Toast.LENGTH_SHORT).show()
            // 跳转到登录页面
            redirectToLogin()
            return
        }
        
        // 获取反馈类型
        val feedbackType = when (chipGroupFeedbackType.checkedChipId) {
            R.id.chip_bug -> "bug"
            R.id.chip_suggestion -> "suggestion"
            R.id.chip_experience -> "experience"
            R.id.chip_other -> "other"
            else -> "other"
        }
        
        // 获取反馈内容
        val feedbackContent = etFeedbackContent.text.toString().trim()
        if (feedbackContent.isEmpty()) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
            return
        }
        
        // The length counts characters of the trimmed text. For example, "  app crash " becomes
        // "app crash" with length 9 and is rejected, while ten Chinese characters pass.
        if (feedbackContent.length < 10) {
            Toast.makeText(this, "反馈内容至少10个字", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 获取联系方式（可选）
        val contactInfo = etContactInfo.text.toString().trim()
        
        // 提交反馈
        submitFeedback(feedbackType, feedbackContent, contactInfo)
    }
    
    /**
     * Disables the submit button before launching, so further taps cannot start another submission
     * while this one runs. Re-enabling is left to a later showLoading(false) call, which nothing
     * in this class makes.
     */
    private fun submitFeedback(type: String, content: String, contactInfo: String) {
        showLoading(true)
        
        // lifecycleScope cancels the block when the activity is destroyed, so a submission still
        // in flight is abandoned if the user leaves the screen.
        lifecycleScope.launch(block = HelpFeedbackActivitySubmitFeedbackClosure(type, content, contactInfo, this))
    }
    
    private fun handleContactPhoneClick() {
        // 使用对话框显示客服电话
        val phoneNumber = "000-000-0000"
        
        // The dialog offers dialing, copying or cancelling. Every button closes it, the cancel
        // button through the default dismiss because its listener is null.
        AlertDialog.Builder(this)
            .setTitle("联系客服")
            .setMessage("客服电话: $phoneNumber")
            .setPositiveButton("拨号") { dialog, _ ->
                // 打开拨号界面
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no phone permission is needed. If no app handles it, startActivity
                    // throws and the catch shows a toast instead of crashing.
                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse("tel:$phoneNumber")
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(this, "无法打开拨号应用", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
                dialog.dismiss()
            }
            .setNeutralButton("复制") { dialog, _ ->
                // 复制电话号码到剪贴板
                copyToClipboard(phoneNumber)
                Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun handleContactEmailClick() {
        // 使用对话框显示客服邮箱
        val email = "support@helpdesk.example"
        
        AlertDialog.Builder(this)
            .setTitle("联系客服")
            .setMessage("客服邮箱: $email")
            .setPositiveButton("发送邮件") { dialog, _ ->
                // 打开邮件客户端
                try {
                    // ACTION_SENDTO with a mailto URI limits the targets to mail apps, and the
                    // subject is preset. The chooser lets the user pick one when several are
                    // installed; if none exist, the catch reports it.
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:$email")
                        putExtra(Intent.EXTRA_SUBJECT, "龙虎榜APP反馈")
                    }
                    startActivity(Intent.createChooser(intent, "选择邮件客户端"))
                } catch (e: Exception) {
                    Toast.makeText(this, "无法打开邮件应用", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
                dialog.dismiss()
            }
            .setNeutralButton("复制") { dialog, _ ->
                // 复制邮箱到剪贴板
                copyToClipboard(email)
                Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun copyToClipboard(text: String) {
        // The clip label "text" is only a description the system may show. The clipboard receives
        // the raw string unchanged.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        val clip = android.content.ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
    }
    
    /**
     * Posts to the UI thread, so it can be called from a background coroutine. The submit button
     * is disabled for exactly as long as the progress bar is shown.
     */
    internal fun showLoading(show: Boolean) {
        runOnUiThread {
            loadingProgressBar.visibility = if (show) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
            btnSubmitFeedback.isEnabled = !show
        }
    }
    
    /**
     * Login opens on top of this screen without finishing it, so returning from login lands back
     * here with the form contents intact.
     */
    private fun redirectToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }
}
