/*
 * Handles a failed favorites request on the activity: a first-page failure shows the error view,
 * while a later page shows a toast and hides the loading footer.
 */
package com.lanvaro.longhubang.ui.favorites

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class FavoritesActivityLoadFavoritesClosure1x2(
    private val activity: FavoritesActivity,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(activity) {
            if (currentPage == 1) {
                showError()
            } else {
                Toast.makeText(activity, "网络请求失败: ${e.message}", Toast.LENGTH_SHORT).show()
                isLoadingMore = false
                stockAdapter.setShowLoadingFooter(false)
            }
            // Cleared on both branches, so neither case leaves the loading flag or the refresh
            // spinner set.
            isLoading = false
            swipeRefreshLayout.isRefreshing = false
        }
    }
}
