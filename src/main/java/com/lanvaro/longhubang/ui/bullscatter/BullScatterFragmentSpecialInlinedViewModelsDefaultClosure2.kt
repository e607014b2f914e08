package com.lanvaro.longhubang.ui.bullscatter

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Simple provider wrapper for ViewModel store owner.
 */
class BullScatterFragmentSpecialInlinedViewModelsDefaultClosure2(
    private val ownerProducer: () -> ViewModelStoreOwner
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
