/*
 * Shows a VIP plan passed in through Intent extras, obtains a payment QR code for it, and lets the
 * user save that code to the gallery or go on to upload a payment voucher. onCreate checks the
 * extras and builds vipPlan, orderId and paymentMethod from them, then binds the views and starts
 * generateQrCode. Without an order ID, generateQrCode first creates a subscription. A "pending"
 * reply supplies the order ID that fetchQrCode uses to ask for the QR code URL, and
 * loadQrCodeImage turns that URL into a bitmap kept in qrCodeBitmap. The save path reads that
 * bitmap and picks MediaStore or direct file storage by Android version, while the voucher path
 * needs orderId to be set.
 */
package com.lanvaro.longhubang.ui.my

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.VipPlan
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.network.VipSubscriptionRequest

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State shared across callbacks lives in the fields below; orderId may come from the Intent or be
 * filled in later by a pending subscription reply.
 */
class ScanPayActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var planName: TextView
    private lateinit var planDescription: TextView
    private lateinit var planPrice: TextView
    private lateinit var qrcodeImage: ImageView
    private lateinit var btnCancel: Button
    private lateinit var btnRefreshQr: Button

    /**
     * vipPlan is non-null once onCreate passes its extras check, though methods still reach it
     * through ?. or ?: return.
     */
    private var vipPlan: VipPlan? = null
    private var orderId: String? = null
    private var paymentMethod: String? = null

    /**
     * Set only by loadQrCodeImage after a successful load; saveQrCodeToGallery prefers it over
     * reading the drawable back from the ImageView.
     */
    private var qrCodeBitmap: Bitmap? = null

    // 权限请求启动器
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // 权限已授予，执行保存
            saveQrCodeToGallery()
        } else {
            // 权限被拒绝
            Toast.makeText(this, "需要存储权限才能保存图片", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_pay)

        // Only PLAN_ID and PLAN_NAME are required. A missing description or price becomes an empty
        // string, and a missing DURATION_DAYS becomes 0. Inside this method the locals planName,
        // planDescription and planPrice shadow the view fields of the same names.
        val planId = intent.getStringExtra("PLAN_ID")
        val planName = intent.getStringExtra("PLAN_NAME")
        val planDescription = intent.getStringExtra("PLAN_DESCRIPTION")
        val planPrice = intent.getStringExtra("PLAN_PRICE")
        val durationDays = intent.getIntExtra("DURATION_DAYS", 0)
        val originalPrice = intent.getStringExtra("ORIGINAL_PRICE")
        val orderId = intent.getStringExtra("ORDER_ID")
        val paymentMethod = intent.getStringExtra("PAYMENT_METHOD")

        // Returning after finish keeps the view setup below from running with no plan.
        if (planId == null || planName == null ) {
            Toast.makeText(this, "VIP计划信息错误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        vipPlan = VipPlan(planId, planName, planDescription ?: "", planPrice ?: "", durationDays, originalPrice)
        this.orderId = orderId
        this.paymentMethod = paymentMethod

        // initViews must run first: the three calls after it touch lateinit views and would throw
        // UninitializedPropertyAccessException if called before it.
        initViews()
        setupClickListeners()
        displayPlanInfo()
        generateQrCode()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        planName = findViewById(R.id.plan_name)
        planDescription = findViewById(R.id.plan_description)
        planPrice = findViewById(R.id.plan_price)
        qrcodeImage = findViewById(R.id.qrcode_image)
        btnCancel = findViewById(R.id.btn_cancel)
        btnRefreshQr = findViewById(R.id.btn_refresh_qr)
    }

    private fun setupClickListeners() {
        toolbar.setNavigationOnClickListener {
            finish()
        }

        btnCancel.setOnClickListener {
            // 保存二维码到相册
            checkPermissionAndSaveQrCode()
        }

        btnRefreshQr.setOnClickListener {
            // 上传凭证功能
            navigateToUploadVoucher()
        }
    }

    private fun displayPlanInfo() {
        vipPlan?.let { plan ->
            planName.text = plan.name
            planDescription.text = plan.description
            planPrice.text = plan.price
        }
    }

    private fun generateQrCode() {
        val plan = vipPlan ?: return

        // Runs in lifecycleScope, so the work is cancelled when the activity is destroyed, and the
        // Toast and finish calls below run on the main thread.
        lifecycleScope.launch {
            try {
                showLoading(true)

                // 如果已经有orderId，直接调用获取二维码API
                if (orderId != null) {
                    fetchQrCode()
                    // return@launch leaves only this coroutine, so the finally block still calls
                    // showLoading(false).
                    return@launch
                }

                // 否则创建订单
                val cleanPrice = plan.price.replace("¥", "").replace(",", "").trim()

                // cleanPrice strips the currency sign and thousands separators, so a price of
                // "¥1,299.00" is sent as the amount "1299.00".
                val subscriptionRequest = VipSubscriptionRequest(
                    planId = plan.id,
                    planName = plan.name,
                    amount = cleanPrice,
                    currency = "CNY",
                    paymentMethod = paymentMethod
                )

                val response = ApiClient.apiService.createVipSubscription(subscriptionRequest)

                if (response.isSuccessful) {
                    val result = response.body()
                    if (result != null) {
                        // Only "pending" goes on to the QR code. "success" shows an activation
                        // toast and closes the screen, and any other status is shown with the
                        // server's message.
                        when (result.status) {
                            "success" -> {
                                Toast.makeText(this@ScanPayActivity, "${plan.name}开通成功！", Toast.LENGTH_SHORT).show()
                                finish()
                            }
                            "pending" -> {
                                // Storing the returned order ID lets fetchQrCode use it now and
                                // navigateToUploadVoucher use it later.
                                orderId = result.orderId
                                fetchQrCode()
                            }
                            else -> {
                                handleError("订单创建失败: ${result.message}")
                            }
                        }
                    } else {
                        handleError("服务器返回数据异常")
                    }
                } else {
                    handleError("订单创建失败: ${response.message()}")
                }
            } catch (e: Exception) {
                // Exceptions thrown while creating the order are shown as a toast, and the screen
                // stays open.
                handleError("生成支付二维码失败: ${e.message}")
            } finally {
                showLoading(false)
            }
        }
    }

    /**
     * Copies orderId and paymentMethod into locals so the null checks smart-cast them. Both must
     * be present, and paymentMethod is only ever assigned from the Intent's PAYMENT_METHOD extra.
     */
    private suspend fun fetchQrCode() {
        val currentOrderId = orderId
        val currentPaymentMethod = paymentMethod

        Log.d("ScanPayActivity", "订单ID: $currentOrderId, 支付方式: $currentPaymentMethod")

        if (currentOrderId == null || currentPaymentMethod == null) {
            handleError("订单ID或支付方式参数缺失")
            return
        }

        try {
            Log.d("ScanPayActivity", "发送API请求...")
            val response = ApiClient.apiService.getPaymentQrCode(
                orderId = currentOrderId,
                paymentMethod = currentPaymentMethod
            )

            if (response.isSuccessful) {
                val result = response.body()
                if (result != null) {
                    val currentQrCodeUrl = result.qrCodeUrl
                    Log.d("ScanPayActivity", "二维码URL: $currentQrCodeUrl")
                    // A null or empty URL is reported as an error, and no image load is started.
                    if (!currentQrCodeUrl.isNullOrEmpty()) {
                        loadQrCodeImage(currentQrCodeUrl)
                    } else {
                        handleError("二维码URL为空")
                    }
                } else {
                    handleError("获取二维码数据失败")
                }
            } else {
                Log.e("ScanPayActivity", "错误响应:  ")
                handleError("获取二维码失败: ")
            }
        } catch (e: Exception) {
            val errorMessage = e.message ?: "Unknown error"
            Log.e("ScanPayActivity", "Exception: $errorMessage")
            handleError("Get QR code error: $errorMessage")
        }
    }

    /**
     * Starts its own coroutine, so fetchQrCode returns before the image arrives and the caller's
     * finally block has already run. The bitmap is produced on Dispatchers.IO by
     * ScanPayActivityLoadQrCodeImageBitmapClosure1x1 from the URL and applied back on the main
     * dispatcher.
     */
    private fun loadQrCodeImage(qrCodeUrl: String) {
        lifecycleScope.launch {
            try {
                val bitmap = withContext(Dispatchers.IO, ScanPayActivityLoadQrCodeImageBitmapClosure1x1(qrCodeUrl))

                if (bitmap != null) {
                    qrCodeBitmap = bitmap // 保存bitmap引用
                    qrcodeImage.setImageBitmap(bitmap)
                } else {
                    handleError("二维码图片加载失败")
                }
            } catch (e: Exception) {
                handleError("二维码图片加载失败: ${e.message}")
            }
        }
    }

    /**
     * Only the true case does anything: it shows the placeholder image while the order and QR code
     * are being requested.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            qrcodeImage.setImageResource(R.drawable.ic_qrcode_placeholder)
        }
    }

    private fun handleError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    // 检查权限并保存二维码
    private fun checkPermissionAndSaveQrCode() {
        // From Android 10 (Q), inserting into MediaStore needs no write permission, so the
        // permission check runs only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q及以上，不需要请求写入权限
            saveQrCodeToGallery()
        } else {
            // Android Q以下，需要检查写入权限
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                saveQrCodeToGallery()
            } else {
                // The result arrives in requestPermissionLauncher, which saves only if the
                // permission is granted.
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    // 保存二维码到相册
    private fun saveQrCodeToGallery() {
        // 确保bitmap已加载
        val bitmap = qrCodeBitmap ?: run {
            // 尝试从ImageView获取
            try {
                (qrcodeImage.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
            } catch (e: Exception) {
                // Any failure while reading the ImageView counts as no bitmap.
                null
            }
        }

        if (bitmap == null) {
            Toast.makeText(this, "二维码图片未加载，无法保存", Toast.LENGTH_SHORT).show()
            return
        }

        // Compression and storage writes run on Dispatchers.IO. The bitmap is captured before the
        // launch, so a later change to qrCodeBitmap does not affect this save.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A millisecond timestamp in the name keeps saves made at different moments from
                // overwriting each other.
                val fileName = "VIP_QRCode_${System.currentTimeMillis()}.png"

                // 根据Android版本选择保存方式
                val success = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android Q及以上：使用MediaStore API
                    saveImageToMediaStore(bitmap, fileName)
                } else {
                    // Android Q以下：使用传统文件存储方式
                    saveImageToLegacyStorage(bitmap, fileName)
                }

                // The outcome is handed back on the main thread to
                // ScanPayActivitySaveQrCodeToGalleryClosure1x1, along with the success flag and
                // this activity.
                withContext(Dispatchers.Main, ScanPayActivitySaveQrCodeToGalleryClosure1x1(success, this@ScanPayActivity))
            } catch (e: Exception) {
                // Exceptions are handed back on the main thread to
                // ScanPayActivitySaveQrCodeToGalleryClosure1x2, along with this activity and the
                // exception.
                withContext(Dispatchers.Main, ScanPayActivitySaveQrCodeToGalleryClosure1x2(this@ScanPayActivity, e))
            }
        }
    }

    // Android Q上使用MediaStore API保存
    private fun saveImageToMediaStore(bitmap: Bitmap, fileName: String): Boolean {
        // Returns false when the insert yields no URI or any step throws. Otherwise it returns
        // true after writing the stream and clearing the pending flag.
        return try {
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // Android 10及以上添加相对路径
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/LongHuBang")
                    // IS_PENDING set to 1 keeps the new entry hidden from other apps until the
                    // write is finished.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
            }

            val resolver = contentResolver
            val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            if (imageUri != null) {
                // use closes the stream after compress. The quality value of 100 is ignored for
                // PNG, which is lossless.
                resolver.openOutputStream(imageUri)?.use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                }

                // Android 10及以上需要更新IS_PENDING状态
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The values are cleared first so the update changes only IS_PENDING and not
                    // the name, type or path.
                    contentValues.clear()
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                    resolver.update(imageUri, contentValues, null, null)
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // Android Q以下使用传统文件存储
    private fun saveImageToLegacyStorage(bitmap: Bitmap, fileName: String): Boolean {
        return try {
            // Writes under Pictures/LongHuBang on shared storage. If the folder cannot be created,
            // opening the file throws and the method returns false.
            val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val appDir = File(imagesDir, "LongHuBang")

            if (!appDir.exists()) {
                appDir.mkdirs()
            }

            val file = File(appDir, fileName)
            file.outputStream().use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }

            // 通知媒体库更新
            val contentValues = ContentValues().apply {
                // Adds a MediaStore row pointing at the written file, so apps that query
                // MediaStore can list it.
                put(MediaStore.Images.Media.DATA, file.absolutePath)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            }

            // The URI returned by this insert is not used; success depends only on the file write
            // above.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // 导航到上传凭证页面
    private fun navigateToUploadVoucher() {
        // orderId is set either from the Intent or by a pending subscription reply, so the voucher
        // screen cannot open until one of those has happened.
        val currentOrderId = orderId

        if (currentOrderId == null) {
            Toast.makeText(this, "订单信息不存在，无法上传凭证", Toast.LENGTH_SHORT).show()
            return
        }

        val intent = Intent(this, UploadVoucherActivity::class.java)
        // UploadVoucherActivity receives the order ID plus the plan name and price; the name and
        // price are null only if vipPlan was never set.
        intent.putExtra("ORDER_ID", currentOrderId)
        intent.putExtra("PLAN_NAME", vipPlan?.name)
        intent.putExtra("PLAN_PRICE", vipPlan?.price)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // 处理返回键
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
