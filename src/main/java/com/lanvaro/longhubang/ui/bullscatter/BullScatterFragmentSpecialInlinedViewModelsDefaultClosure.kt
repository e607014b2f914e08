package com.lanvaro.longhubang.ui.bullscatter

import androidx.fragment.app.Fragment

/**
 * Simple provider for returning a fragment.
 */
class BullScatterFragmentSpecialInlinedViewModelsDefaultClosure(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
