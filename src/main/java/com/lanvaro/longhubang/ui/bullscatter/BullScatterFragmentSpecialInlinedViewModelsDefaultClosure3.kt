/*
 * Returns the ViewModelStore of a lazily resolved owner whenever invoked.
 */
package com.lanvaro.longhubang.ui.bullscatter

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provides ViewModelStore for Fragment.
 */
class BullScatterFragmentSpecialInlinedViewModelsDefaultClosure3(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    /**
     * Accessing value resolves the owner on first call only.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
