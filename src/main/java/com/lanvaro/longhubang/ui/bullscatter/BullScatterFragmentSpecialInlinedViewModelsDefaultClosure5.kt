/*
 * Supplies the ViewModel factory for a Fragment by resolving the lazily held store owner and
 * falling back to the fragment's own default factory when that owner offers none.
 */
package com.lanvaro.longhubang.ui.bullscatter

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provides ViewModelProvider.Factory for Fragment.
 */
class BullScatterFragmentSpecialInlinedViewModelsDefaultClosure5(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value runs the lazy owner initializer on first invoke.
        val owner = ownerDelegate.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
