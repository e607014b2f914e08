/*
 * Forwards each call to the wrapped producer and returns whatever ViewModelStoreOwner it supplies,
 * without caching it.
 */
package com.lanvaro.longhubang.ui.investor

import androidx.lifecycle.ViewModelStoreOwner

class InvestorFragmentSpecialInlinedViewModelsDefaultClosure2(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
