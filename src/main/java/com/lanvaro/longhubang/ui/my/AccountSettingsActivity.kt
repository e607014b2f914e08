/*
 * Shows the signed-in user's phone, nickname and avatar status from the UserManager cache, and
 * lets the user edit the nickname, change the password, view the bound phone and replace the
 * avatar. Each edit opens a dialog that validates input, then a coroutine in lifecycleScope calls
 * ApiClient.apiService and toggles the shared progress bar. On success it writes a copied user
 * back into the session cache, and loadUserInfo redraws the labels. The avatar path runs from a
 * permission check to the source dialog, then the gallery or camera launcher, then
 * handleSelectedImage, which decodes and compresses off the main thread, then a preview dialog and
 * finally a Base64 upload. The fields selectedAvatarBitmap and tempPhotoFile carry state between
 * these steps and are released in onDestroy.
 */
package com.lanvaro.longhubang.ui.my

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.utils.UserManager
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountSettingsActivity : AppCompatActivity() {

    // UI 控件
    private lateinit var toolbar: MaterialToolbar
    /**
     * Shown while a server call runs; it is only ever toggled through showLoading.
     */
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var tvUserPhone: TextView
    private lateinit var tvUserNickname: TextView
    /**
     * Receives only a set/unset label in loadUserInfo; the image itself appears only in the
     * preview dialog.
     */
    private lateinit var tvUserAvatar: TextView
    private lateinit var itemEditNickname: LinearLayout
    private lateinit var itemChangePassword: LinearLayout
    private lateinit var itemBindPhone: LinearLayout
    private lateinit var itemEditProfile: LinearLayout
    
    // 用户管理器
    private lateinit var userManager: UserManager
    
    // 选择的头像 Bitmap
    private var selectedAvatarBitmap: Bitmap? = null
    
    // 临时拍照文件
    private var tempPhotoFile: File? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_settings)

        // 初始化用户管理器
        userManager = UserManager.getInstance(this)
        
        // 检查登录状态
        if (!userManager.isLoggedIn()) {
            // redirectToLogin already calls finish; the return stops initViews and loadUserInfo
            // from running on an activity that is closing, so the lateinit views are never
            // touched.
            redirectToLogin()
            return
        }

        // 初始化视图
        initViews()
        
        // 绑定点击事件
        setupClickListeners()
        
        // 加载用户信息
        loadUserInfo()
    }

    /**
     * 初始化视图组件
     */
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        loadingProgressBar = findViewById(R.id.loading_progress_bar)
        
        tvUserPhone = findViewById(R.id.tv_user_phone)
        tvUserNickname = findViewById(R.id.tv_user_nickname)
        tvUserAvatar = findViewById(R.id.tv_user_avatar)
        
        itemEditNickname = findViewById(R.id.item_edit_nickname)
        itemChangePassword = findViewById(R.id.item_change_password)
        itemBindPhone = findViewById(R.id.item_bind_phone)
        itemEditProfile = findViewById(R.id.item_edit_profile)

        // 设置 Toolbar 返回按钮
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * 设置点击事件
     */
    private fun setupClickListeners() {
        // 编辑昵称
        itemEditNickname.setOnClickListener {
            showEditNicknameDialog()
        }
        
        // 修改密码
        itemChangePassword.setOnClickListener {
            showChangePasswordDialog()
        }
        
        // 绑定手机号
        itemBindPhone.setOnClickListener {
            showBindPhoneDialog()
        }
        
        // 编辑头像
        itemEditProfile.setOnClickListener {
            // Avatar editing starts with a permission check rather than the picker, because the
            // permission required depends on the Android version.
            checkPermissionAndSelectAvatar()
        }
    }

    /**
     * 加载用户信息（从缓存读取）
     */
    private fun loadUserInfo() {
        // Reads only the local session cache and makes no network call; the update methods call
        // this again after saving, so the labels follow the newly cached values.
        val user = userManager.getCurrentUser()
        if (user != null) {
            tvUserPhone.text = user.phone
            tvUserNickname.text = user.nickname ?: "未设置"
            // Only presence is shown: a null or "" avatar gives 未设置, and any other value gives
            // 已设置.
            tvUserAvatar.text = if (user.avatar.isNullOrEmpty()) "未设置" else "已设置"
        } else {
            Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show()
            // Without a cached user there is nothing to edit, so the screen closes after the
            // toast.
            finish()
        }
    }

    /**
     * 显示编辑昵称对话框
     */
    private fun showEditNicknameDialog() {
        // If the cache holds no user, the dialog simply does not open.
        val user = userManager.getCurrentUser() ?: return
        
        val dialogView = layoutInflater.inflate(R.layout.dialog_edit_nickname, null)
        val etNickname = dialogView.findViewById<android.widget.EditText>(R.id.et_nickname)
        
        // 预填当前昵称
        etNickname.setText(user.nickname ?: "")
        // Places the cursor after the prefilled text, for example after the 5th character of a
        // 5-character nickname.
        etNickname.setSelection(etNickname.text.length)

        AlertDialog.Builder(this)
            .setTitle("编辑昵称")
            .setView(dialogView)
            .setPositiveButton("保存") { dialog, _ ->
                val newNickname = etNickname.text.toString().trim()
                // Because the text is trimmed first, input of only spaces such as "   " counts as
                // empty and is rejected here without any server call.
                if (newNickname.isEmpty()) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    updateNickname(newNickname)
                    dialog.dismiss()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 更新昵称到服务器
     */
    private fun updateNickname(newNickname: String) {
        // The spinner is shown before launch and hidden in finally, so it clears on success, on an
        // HTTP error and on a thrown exception alike.
        showLoading(true)

        lifecycleScope.launch {
            try {
                // lifecycleScope runs this on the main thread by default, so the toasts below need
                // no thread switch; the job is cancelled if the activity is destroyed.
                val response = ApiClient.apiService.updateUserProfile(nickname = newNickname)
                if (response.isSuccessful) {
                    // 更新本地缓存
                    val currentUser = userManager.getCurrentUser()
                    if (currentUser != null) {
                        // Only the nickname changes in the cached copy; the existing token is
                        // saved back with it so the session stays valid.
                        userManager.saveUserSession(currentUser.copy(nickname = newNickname), currentUser.token)
                    }
                    loadUserInfo()
                    Toast.makeText(this@AccountSettingsActivity, "昵称修改成功", Toast.LENGTH_SHORT).show()
                } else {
                    // A non-2xx response shows the HTTP status message, not the error body.
                    Toast.makeText(
                        this@AccountSettingsActivity,
                        "昵称修改失败: ${response.message()}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@AccountSettingsActivity,
                    "网络错误: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
                e.printStackTrace()
            } finally {
                showLoading(false)
            }
        }
    }

    /**
     * 显示修改密码对话框
     */
    private fun showChangePasswordDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val etOldPassword = dialogView.findViewById<android.widget.EditText>(R.id.et_old_password)
        val etNewPassword = dialogView.findViewById<android.widget.EditText>(R.id.et_new_password)
        val etConfirmPassword = dialogView.findViewById<android.widget.EditText>(R.id.et_confirm_password)

        AlertDialog.Builder(this)
            .setTitle("修改密码")
            .setView(dialogView)
            .setPositiveButton("确认修改") { dialog, _ ->
                val oldPassword = etOldPassword.text.toString().trim()
                val newPassword = etNewPassword.text.toString().trim()
                val confirmPassword = etConfirmPassword.text.toString().trim()

                // The checks run in order, so only the first failing rule is reported: blank
                // fields, then length, then mismatch.
                when {
                    oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty() -> {
                        Toast.makeText(this, "请填写所有字段", Toast.LENGTH_SHORT).show()
                    }
                    // Length is counted after trimming, so "abcde" or " abcde " (5 characters)
                    // fails while "abcdef" passes.
                    newPassword.length < 6 -> {
                        Toast.makeText(this, "新密码至少6位", Toast.LENGTH_SHORT).show()
                    }
                    newPassword != confirmPassword -> {
                        Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // Only the old and new values are sent; the confirmation field serves only
                        // the local check above.
                        changePassword(oldPassword, newPassword)
                        dialog.dismiss()
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 修改密码到服务器
     */
    private fun changePassword(oldPassword: String, newPassword: String) {
        showLoading(true)

        lifecycleScope.launch {
            try {
                // On success only a toast appears; the cached session and token are left as they
                // were.
                val response = ApiClient.apiService.changePassword(oldPassword, newPassword)
                if (response.isSuccessful) {
                    Toast.makeText(this@AccountSettingsActivity, "密码修改成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(
                        this@AccountSettingsActivity,
                        "密码修改失败: ${response.message()}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@AccountSettingsActivity,
                    "网络错误: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
                e.printStackTrace()
            } finally {
                showLoading(false)
            }
        }
    }

    /**
     * 显示绑定手机号对话框（暂时只显示信息）
     */
    private fun showBindPhoneDialog() {
        // Read-only: the dialog shows the cached phone and offers no way to change it.
        val user = userManager.getCurrentUser() ?: return
        
        AlertDialog.Builder(this)
            .setTitle("绑定手机号")
            .setMessage("当前绑定手机号: ${user.phone}\n\n此功能暂时不支持更改")
            .setPositiveButton("确定", null)
            .show()
    }

    /**
     * 检查权限并选择头像
     */
    private fun checkPermissionAndSelectAvatar() {
        // Android 13 (TIRAMISU, API 33) and above use the media-specific READ_MEDIA_IMAGES
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 需要 READ_MEDIA_IMAGES 权限
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.READ_MEDIA_IMAGES
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                showAvatarSourceDialog()
            } else {
                // When the user answers, requestPermissionLauncher reopens the source dialog on a
                // grant, so this path carries on without another tap.
                requestPermissionLauncher.launch(android.Manifest.permission.READ_MEDIA_IMAGES)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 不需要显式权限就可以使用选择器
            showAvatarSourceDialog()
        } else {
            // Android 9 及以下需要 READ_EXTERNAL_STORAGE 权限
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                showAvatarSourceDialog()
            } else {
                // Below API 29 the broader storage permission is requested through the same
                // launcher and callback.
                requestPermissionLauncher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * 显示头像来源选择对话框
     */
    private fun showAvatarSourceDialog() {
        // The index switch below relies on this order: 0 is the gallery and 1 is the camera.
        val options = arrayOf("从相册选择", "拍照")
        
        AlertDialog.Builder(this)
            .setTitle("选择头像")
            .setItems(options) { dialog, which ->
                when (which) {
                    0 -> openImagePicker()
                    // The camera needs its own runtime permission, separate from any gallery
                    // permission checked earlier.
                    1 -> checkCameraPermissionAndOpen()
                }
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    /**
     * 检查相机权限并打开相机
     */
    private fun checkCameraPermissionAndOpen() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) 
            == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            requestCameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }
    
    /**
     * 打开相机拍照
     */
    private fun openCamera() {
        // createTempFile makes avatar_<random>.jpg in cacheDir. getUriForFile needs an authority
        // that matches a FileProvider declared for this package, or it throws. Any exception here
        // ends in a toast, and the camera is not launched.
        try {
            // 创建临时文件
            tempPhotoFile = File.createTempFile("avatar_", ".jpg", cacheDir)
            
            // 使用 FileProvider 获取 Uri
            val photoUri = FileProvider.getUriForFile(
                this,
                "${packageName}.fileprovider",
                tempPhotoFile!!
            )
            
            // 启动相机
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                // EXTRA_OUTPUT makes the camera write the full-size image into tempPhotoFile;
                // takePictureLauncher then reads that file and ignores any returned data.
                putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            }
            takePictureLauncher.launch(cameraIntent)
        } catch (e: Exception) {
            Toast.makeText(this, "打开相机失败: ${e.message}", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * 打开图片选择器
     */
    private fun openImagePicker() {
        // The chosen image comes back through pickImageLauncher as a Uri inside result.data.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        pickImageLauncher.launch(intent)
    }

    /**
     * 权限请求 Launcher（读取相册）
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // The launchers are property initializers, which run during construction, so they meet
            // the rule that registerForActivityResult be called before the activity starts. A
            // grant here shows the gallery/camera choice again.
            showAvatarSourceDialog()
        } else {
            // A denial only shows this toast; nothing is retried until the user taps the avatar
            // item again.
            Toast.makeText(
                this,
                "需要相应权限才能选择头像",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    
    /**
     * 权限请求 Launcher（相机）
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // A grant opens the camera directly, skipping the source dialog the user has already
            // answered.
            openCamera()
        } else {
            Toast.makeText(
                this,
                "需要相机权限才能拍照",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 图片选择结果回调（从相册）
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A cancelled pick, or a result without a Uri, does nothing.
            result.data?.data?.let { uri ->
                handleSelectedImage(uri)
            }
        }
    }
    
    /**
     * 拍照结果回调
     */
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // The photo is read from tempPhotoFile, which openCamera set just before launching; if
            // the file is null, processing is skipped.
            tempPhotoFile?.let { file ->
                val uri = Uri.fromFile(file)
                handleSelectedImage(uri)
            }
        }
    }

    /**
     * 处理选择的图片（从相册或相机）
     */
    private fun handleSelectedImage(uri: Uri) {
        // Decoding and compression run on the IO dispatcher to keep large images off the main
        // thread; UI work switches back with withContext(Dispatchers.Main).
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 读取图片
                val inputStream = contentResolver.openInputStream(uri)
                // decodeStream returns null for data that is not a decodable image, which leads to
                // the failure toast below.
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.close()

                if (bitmap != null) {
                    // 压缩图片
                    val compressedBitmap = compressBitmap(bitmap)
                    // Kept in the field so that onDestroy can recycle it.
                    selectedAvatarBitmap = compressedBitmap
                    
                    withContext(Dispatchers.Main) {
                        showAvatarPreviewDialog(compressedBitmap)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            this@AccountSettingsActivity,
                            "读取图片失败",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@AccountSettingsActivity,
                        "处理图片失败: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                e.printStackTrace()
            }
        }
    }

    /**
     * 压缩图片：最长边不超过 800 像素，并降低 JPEG 质量直到不超过 500KB（质量不低于 50）
     * 
     * @param bitmap 原始图片
     * @return 压缩后的图片
     */
    private fun compressBitmap(bitmap: Bitmap): Bitmap {
        val maxSize = 800
        val maxFileSize = 500 * 1024  // 500KB

        // 1. 按比例缩放
        val width = bitmap.width
        val height = bitmap.height
        val maxDimension = maxOf(width, height)
        
        var scale = 1.0f
        if (maxDimension > maxSize) {
            // Example: a 4000x3000 photo gives scale 800/4000 = 0.2 and becomes 800x600; a 600x400
            // image keeps scale 1.0 and is not resized.
            scale = maxSize.toFloat() / maxDimension
        }
        
        // toInt truncates, so 1000x667 at scale 0.8 becomes 800x533, not 800x534.
        val scaledWidth = (width * scale).toInt()
        val scaledHeight = (height * scale).toInt()
        val scaledBitmap = if (scale < 1.0f) {
            Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        } else {
            // At scale 1.0 the original bitmap object itself is used for encoding.
            bitmap
        }

        // 2. 压缩质量直到文件大小小于 maxFileSize
        val outputStream = ByteArrayOutputStream()
        var quality = 90
        // The first attempt is at quality 90.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)

        // Each retry lowers quality by 10, so at most five encodings are tried (90, 80, 70, 60,
        // 50). At 50 the loop stops even if the output is still above 500KB.
        while (outputStream.toByteArray().size > maxFileSize && quality > 50) {
            // reset discards the previous attempt, so the size check measures only the newest
            // encoding.
            outputStream.reset()
            quality -= 10
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        }

        // The JPEG bytes are decoded back into a Bitmap, so the result carries the chosen
        // quality's compression, and uploadAvatar encodes it once more later.
        val result = BitmapFactory.decodeByteArray(
            outputStream.toByteArray(),
            0,
            outputStream.size()
        )
        
        return result
    }

    /**
     * 显示头像预览对话框
     */
    private fun showAvatarPreviewDialog(bitmap: Bitmap) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_avatar_preview, null)
        val ivPreview = dialogView.findViewById<android.widget.ImageView>(R.id.iv_avatar_preview)
        ivPreview.setImageBitmap(bitmap)

        AlertDialog.Builder(this)
            .setTitle("头像预览")
            .setView(dialogView)
            .setPositiveButton("上传") { dialog, _ ->
                uploadAvatar(bitmap)
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 上传头像到服务器
     */
    private fun uploadAvatar(bitmap: Bitmap) {
        showLoading(true)

        lifecycleScope.launch {
            try {
                // 转换为 Base64
                val base64Image = withContext(Dispatchers.IO) {
                    val byteStream = ByteArrayOutputStream()
                    // Re-encoded at a fixed quality of 90, whatever quality compressBitmap settled
                    // on.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteStream)
                    // NO_WRAP yields a single line of Base64 text with no embedded newline
                    // characters.
                    Base64.encodeToString(byteStream.toByteArray(), Base64.NO_WRAP)
                }

                // 上传到服务器
                val response = ApiClient.apiService.uploadAvatar(base64Image)

                if (response.isSuccessful) {
                    // A successful response with an empty body leaves the cache unchanged and
                    // shows no toast.
                    response.body()?.let { updatedUser ->
                        // 更新本地缓存
                        val currentUser = userManager.getCurrentUser()
                        if (currentUser != null) {
                            // Only the avatar value from the server's returned user is taken;
                            // every other field and the token come from the cached user.
                            val newUser = currentUser.copy(avatar = updatedUser.avatar)
                            userManager.saveUserSession(newUser, currentUser.token)
                        }

                        // This code is already on the main thread, so runOnUiThread runs the block
                        // immediately.
                        runOnUiThread {
                            loadUserInfo()
                            Toast.makeText(this@AccountSettingsActivity, "头像上传成功", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // The error body is read once and logged with the status code; the toast shows
                    // only the status message.
                    val errorBody = response.errorBody()?.string()
                    Log.e("AccountSettings", "Upload failed - code: ${response.code()}, error: $errorBody")

                    runOnUiThread {
                        Toast.makeText(
                            this@AccountSettingsActivity,
                            "头像上传失败: ${response.message()}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(
                        this@AccountSettingsActivity,
                        "头像上传失败: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                e.printStackTrace()
            } finally {
                showLoading(false)
            }
        }
    }

    /**
     * 显示/隐藏加载进度条
     */
    private fun showLoading(show: Boolean) {
        // Wrapped in runOnUiThread so callers on any thread can toggle the spinner.
        runOnUiThread {
            loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * 跳转到登录页面
     */
    private fun redirectToLogin() {
        val intent = Intent(this, LoginActivity::class.java).apply {
            // CLEAR_TASK combined with NEW_TASK removes every activity in the task, so Back cannot
            // return to this screen or any screen before it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    /**
     * Recycling frees the pixel memory of the last compressed avatar, and the temporary camera
     * file in cacheDir is deleted.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 释放 Bitmap 资源
        selectedAvatarBitmap?.recycle()
        selectedAvatarBitmap = null
        
        // 删除临时文件
        tempPhotoFile?.delete()
    }
}
