package com.lanvaro.longhubang.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanvaro.longhubang.MainActivity
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.LoginRequest
import com.lanvaro.longhubang.data.LoginResponse
import com.lanvaro.longhubang.data.VerificationCodeRequest
import com.lanvaro.longhubang.data.VerificationLoginRequest
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.push.JPushManager
import com.lanvaro.longhubang.utils.UserManager
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * 其他登录方式：手机号 + 密码，或手机号 + 短信验证码
 */
class TraditionalLoginActivity : AppCompatActivity() {

    private lateinit var etPhone: EditText
    private lateinit var etPassword: EditText
    private lateinit var etVerificationCode: EditText
    private lateinit var btnGetCode: Button
    private lateinit var btnLogin: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traditional_login)

        etPhone = findViewById(R.id.et_phone)
        etPassword = findViewById(R.id.et_password)
        etVerificationCode = findViewById(R.id.et_verification_code)
        btnGetCode = findViewById(R.id.btn_get_code)
        btnLogin = findViewById(R.id.btn_login)
        progressBar = findViewById(R.id.progress_bar)

        btnGetCode.setOnClickListener { sendCode() }
        btnLogin.setOnClickListener { login() }
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun sendCode() {
        val phone = etPhone.text.toString().trim()
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                val body = ApiClient.apiService.sendVerificationCode(VerificationCodeRequest(phone)).body()
                Toast.makeText(this@TraditionalLoginActivity, if (body?.code == 0) "验证码已发送" else body?.message ?: "验证码发送失败", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@TraditionalLoginActivity, "验证码发送失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 填写了验证码则验证码登录，否则密码登录
     */
    private fun login() {
        val phone = etPhone.text.toString().trim()
        val password = etPassword.text.toString()
        val code = etVerificationCode.text.toString().trim()
        when {
            phone.length != 11 -> Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            code.isEmpty() && password.isEmpty() -> Toast.makeText(this, "请输入密码或验证码", Toast.LENGTH_SHORT).show()
            else -> {
                showLoading(true)
                lifecycleScope.launch {
                    try {
                        handleLoginResponse(
                            if (code.isNotEmpty()) ApiClient.apiService.loginWithCode(VerificationLoginRequest(phone, code))
                            else ApiClient.apiService.login(LoginRequest(phone, password))
                        )
                    } catch (e: Exception) {
                        Toast.makeText(this@TraditionalLoginActivity, "登录失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    } finally {
                        showLoading(false)
                    }
                }
            }
        }
    }

    private fun handleLoginResponse(response: Response<LoginResponse>) {
        val body = response.body()
        val authData = body?.data
        if (response.isSuccessful && body?.code == 0 && authData != null) {
            UserManager.getInstance(this).saveUserSession(authData.user, authData.token)
            JPushManager.getInstance(this).setAlias(authData.user.id)
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } else {
            Toast.makeText(this, body?.message ?: "登录失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        btnLogin.isEnabled = !show
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, TraditionalLoginActivity::class.java)
    }
}
