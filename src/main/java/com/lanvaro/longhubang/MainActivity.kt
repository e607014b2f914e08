/*
 * Hosts the app's main navigation: a toolbar and a bottom bar, both driven by the controller of
 * one NavHostFragment. onCreate must create the user and update managers first, because the
 * destination listener reads userManager. Each destination change blocks the "my" tab while logged
 * out, switches the bottom bar and the up button between top tabs and stock detail, and
 * invalidates the options menu. Rebuilding the menu then adds the search action everywhere except
 * "my". That search action opens a search screen chosen by the current tab, and back presses are
 * handled separately for stock detail, top tabs and every other page.
 */
package com.lanvaro.longhubang

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.bullscatter.BullScatterSearchActivity
import com.lanvaro.longhubang.ui.investor.InvestorSearchActivity
import com.lanvaro.longhubang.ui.search.UnifiedSearchActivity
import com.lanvaro.longhubang.utils.UserManager

class MainActivity : AppCompatActivity() {
    
    /**
     * All of these are lateinit and set in onCreate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var toolbar: MaterialToolbar
    private lateinit var userManager: UserManager
    private lateinit var updateManager: com.lanvaro.longhubang.utils.UpdateManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        
        // 初始化用户管理器
        userManager = UserManager.getInstance(this)
        
        // 初始化版本更新管理器
        updateManager = com.lanvaro.longhubang.utils.UpdateManager.getInstance(this)
        
        // 检查应用版本更新
        checkAppUpdate()
        
        // The toolbar must become the support action bar before setupActionBarWithNavController
        // uses it. navController must be assigned before the listener is added.
        setupToolbar()
        setupNavigation()
        setupNavigationListener()
    }
    
    /**
     * 检查应用版本更新
     */
    private fun checkAppUpdate() {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // versionName can be null; the !! below then throws, and the catch swallows it, so the
            // update check is skipped without crashing. A NameNotFoundException from
            // getPackageInfo is handled the same way.
            val currentVersion = packageInfo.versionName
            
            android.util.Log.d("UpdateManager", "当前应用版本: ${currentVersion} (versionCode: ${packageInfo.versionCode})")
            
            // 检查更新
            updateManager.checkUpdate(currentVersion!!, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 判断目标页面是否需要登录且当前未登录
     */
    private fun checkLoginRequired(destinationId: Int): Boolean {
        // Returns true only for the "my" tab while logged out. For example, logged out on nav_my
        // gives true; any other destination gives false whatever the login state.
        return when (destinationId) {
            R.id.nav_my -> !userManager.isLoggedIn() // 我的页面需要登录
            // 其他页面不需要登录
            else -> false
        }
    }
    
    /**
     * 跳转到登录页
     */
    private fun redirectToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }
    
    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        
        // 隐藏默认标题
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            // ActionBar elevation is given in pixels, not dp.
            elevation = 4f
        }
    }
    
    private fun setupNavigation() {
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The cast throws if the container is missing or holds a fragment of another type.
        navController = navHostFragment.navController
        
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        
        // 设置底部导航视图与NavigationUI同步
        bottomNavigationView.setupWithNavController(navController)
        
        // 配置AppBar，不使用DrawerLayout
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home,
                R.id.nav_investor,
                R.id.nav_bull_scatter,
                R.id.nav_institution,
                R.id.nav_my
            ),
            null, // 不使用DrawerLayout
            { false } // 向上导航的回退处理
        )
        
        // The five tabs are top-level destinations, so no up arrow is drawn on them. The lambda
        // returning false is the fallback used when the controller cannot navigate up.
        setupActionBarWithNavController(navController, appBarConfiguration)
    }
    
    private fun setupNavigationListener() {
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            // 检查是否需要登录
            val needsLogin = checkLoginRequired(destination.id)
            // Opens LoginActivity and moves to nav_home, which fires this listener again for home.
            // The return skips the bar, button and menu updates for the blocked destination.
            if (needsLogin) {
                // 重定向到登录页
                redirectToLogin()
                // 导航回首页
                navController.navigate(R.id.nav_home)
                return@addOnDestinationChangedListener
            }
            
            // Any destination other than these six keeps whatever bottom-bar visibility and
            // up-button state the previous destination left.
            when (destination.id) {
                R.id.nav_home,
                R.id.nav_investor,
                R.id.nav_bull_scatter,
                R.id.nav_institution,
                R.id.nav_my -> {
                    // 显示底部导航
                    bottomNavigationView.visibility = android.view.View.VISIBLE
                    
                    // 对于主标签页，隐藏向上按钮
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }
                R.id.nav_stock_detail -> {
                    // 隐藏底部导航
                    bottomNavigationView.visibility = android.view.View.GONE
                    
                    // 对于股票详情页，显示向上按钮
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                }
            }
            
            // 更新菜单选项
            invalidateOptionsMenu()
        }
    }
    
    /**
     * Runs again after each invalidateOptionsMenu call from the listener, so the search action
     * appears or disappears as tabs change. Returning true keeps the menu shown, and on "my" it is
     * empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        
        // 对于"我的"页面不显示搜索按钮
        val currentDestination = navController.currentDestination?.id
        if (currentDestination != R.id.nav_my) {
            menuInflater.inflate(R.menu.toolbar_menu, menu)
        }
        return true
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Chooses the search screen by the current tab. Investor and bull-scatter tabs open
            // their own search. Home and every other case, such as institution, stock detail or a
            // null destination, open unified search.
            R.id.action_search -> {
                // 根据当前页面跳转到对应的搜索页面
                when (navController.currentDestination?.id) {
                    R.id.nav_home -> {
                        // 跳转到统一搜索界面
                        val intent = Intent(this, UnifiedSearchActivity::class.java)
                        startActivity(intent)
                        // Called right after startActivity so that this transition, rather than
                        // the default one, is used for the new screen.
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                    R.id.nav_investor -> {
                        // 跳转到游资搜索界面
                        val intent = Intent(this, InvestorSearchActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                    R.id.nav_bull_scatter -> {
                        // 跳转到牛散搜索界面
                        val intent = Intent(this, BullScatterSearchActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                    else -> {
                        // 默认跳转到统一搜索界面
                        val intent = Intent(this, UnifiedSearchActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    override fun onSupportNavigateUp(): Boolean {
        // Lets the controller pop its back stack first; the activity's default up handling runs
        // only when the controller reports nothing to pop.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }
    
    /**
     * On stock detail, pops one level. On any of the five tabs, it goes straight to default back
     * handling, even when that tab is not home. Elsewhere, it tries to navigate up first.
     */
    override fun onBackPressed() {
        // 在股票详情页时，返回上一页
        if (navController.currentDestination?.id == R.id.nav_stock_detail) {
            navController.navigateUp()
        } else {
            // 在主标签页时，允许退出应用
            val mainDestinations = setOf(
                R.id.nav_home,
                R.id.nav_investor,
                R.id.nav_bull_scatter,
                R.id.nav_institution,
                R.id.nav_my
            )
            
            if (mainDestinations.contains(navController.currentDestination?.id)) {
                super.onBackPressed()
            } else {
                // navigateUp returns false when there is nothing above the current destination,
                // and back handling then falls to the activity default.
                if (!navController.navigateUp()) {
                    super.onBackPressed()
                }
            }
        }
    }
}
