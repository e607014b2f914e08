package com.lanvaro.longhubang.ui.my

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 上传支付凭证：选择图片、预览、提交审核
 */
class UploadVoucherActivity : AppCompatActivity() {

    internal lateinit var ivVoucherPreview: ImageView
    internal lateinit var btnSubmit: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var tvStatus: TextView

    private var orderId: String? = null
    private var selectedBitmap: Bitmap? = null

    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.data?.let { uri -> handleSelectedImage(uri) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_voucher)

        orderId = intent.getStringExtra("ORDER_ID")
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_order_id).text = "订单号：${orderId ?: ""}"
        findViewById<TextView>(R.id.tv_plan_name).text = intent.getStringExtra("PLAN_NAME") ?: ""
        findViewById<TextView>(R.id.tv_price).text = intent.getStringExtra("PLAN_PRICE") ?: ""
        ivVoucherPreview = findViewById(R.id.iv_voucher_preview)
        btnSubmit = findViewById(R.id.btn_submit)
        progressBar = findViewById(R.id.progress_bar)
        tvStatus = findViewById(R.id.payment_status_text)

        btnSubmit.isEnabled = false
        findViewById<Button>(R.id.btn_select_image).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            pickImageLauncher.launch(intent)
        }
        btnSubmit.setOnClickListener { submitVoucher() }
    }

    private fun handleSelectedImage(uri: Uri) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                    ?: throw IllegalArgumentException("无法读取图片")
                // 最长边不超过1280像素
                val scale = minOf(1f, 1280f / maxOf(bitmap.width, bitmap.height))
                val compressedBitmap = if (scale < 1f) {
                    Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
                } else {
                    bitmap
                }
                selectedBitmap = compressedBitmap
                withContext(Dispatchers.Main, UploadVoucherActivityHandleSelectedImageClosure1x1(this@UploadVoucherActivity, compressedBitmap))
            } catch (e: Exception) {
                withContext(Dispatchers.Main, UploadVoucherActivityHandleSelectedImageClosure1x2(this@UploadVoucherActivity, e))
            }
        }
    }

    private fun submitVoucher() {
        val bitmap = selectedBitmap ?: return
        val currentOrderId = orderId ?: return
        progressBar.visibility = View.VISIBLE
        btnSubmit.isEnabled = false
        lifecycleScope.launch {
            try {
                val imageBase64 = withContext(Dispatchers.Default, UploadVoucherActivitySubmitVoucherImageBase64Closure1x1(bitmap))
                val response = ApiClient.apiService.uploadPaymentVoucher(
                    mapOf("order_id" to currentOrderId, "voucher_image" to imageBase64)
                )
                val body = response.body()
                if (response.isSuccessful && body?.code == 0) {
                    tvStatus.text = if (body.data?.review_status == "pending") "凭证已提交，等待审核" else "审核状态：${body.data?.review_status}"
                    tvStatus.visibility = View.VISIBLE
                    Toast.makeText(this@UploadVoucherActivity, body.message ?: "提交成功", Toast.LENGTH_SHORT).show()
                } else {
                    btnSubmit.isEnabled = true
                    Toast.makeText(this@UploadVoucherActivity, body?.message ?: "提交失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                btnSubmit.isEnabled = true
                Toast.makeText(this@UploadVoucherActivity, "提交失败: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                progressBar.visibility = View.GONE
            }
        }
    }
}
