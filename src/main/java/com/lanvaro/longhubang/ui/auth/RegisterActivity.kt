package com.lanvaro.longhubang.ui.auth

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.utils.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 注册页面：手机号 + 密码 + 昵称 + 短信验证码
 */
class RegisterActivity : AppCompatActivity() {

    internal val apiService = ApiClient.apiService
    internal lateinit var userManager: UserManager

    private lateinit var etPhone: EditText
    private lateinit var etPassword: EditText
    private lateinit var etConfirmPassword: EditText
    private lateinit var etNickname: EditText
    private lateinit var etVerificationCode: EditText
    internal lateinit var btnGetCode: Button
    private lateinit var btnRegister: Button
    private lateinit var progressBar: ProgressBar

    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        userManager = UserManager.getInstance(this)

        etPhone = findViewById(R.id.et_phone)
        etPassword = findViewById(R.id.et_password)
        etConfirmPassword = findViewById(R.id.et_confirm_password)
        etNickname = findViewById(R.id.et_nickname)
        etVerificationCode = findViewById(R.id.et_verification_code)
        btnGetCode = findViewById(R.id.btn_get_code)
        btnRegister = findViewById(R.id.btn_register)
        progressBar = findViewById(R.id.progress_bar)

        btnGetCode.setOnClickListener { getVerificationCode() }
        btnRegister.setOnClickListener { performRegister() }
        findViewById<TextView>(R.id.tv_login).setOnClickListener { finish() }
    }

    private fun getVerificationCode() {
        val phone = etPhone.text.toString().trim()
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            return
        }
        btnGetCode.isEnabled = false
        lifecycleScope.launch(Dispatchers.IO, block = RegisterActivityGetVerificationCodeClosure(phone, this))
    }

    /**
     * 验证码发送成功后按钮倒计时60秒
     */
    internal fun startCountDown() {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                btnGetCode.text = "${millisUntilFinished / 1000}秒后重发"
            }

            override fun onFinish() {
                btnGetCode.text = "获取验证码"
                btnGetCode.isEnabled = true
            }
        }.start()
    }

    private fun performRegister() {
        val phone = etPhone.text.toString().trim()
        val password = etPassword.text.toString()
        val nickname = etNickname.text.toString().trim()
        val code = etVerificationCode.text.toString().trim()
        val error = when {
            phone.length != 11 -> "请输入正确的手机号"
            password.length < 6 -> "密码至少6位"
            password != etConfirmPassword.text.toString() -> "两次输入的密码不一致"
            code.isEmpty() -> "请输入验证码"
            else -> null
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            return
        }
        showLoading(true)
        lifecycleScope.launch(Dispatchers.IO, block = RegisterActivityPerformRegisterClosure(phone, password, nickname, code, this))
    }

    internal fun showLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        btnRegister.isEnabled = !show
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
