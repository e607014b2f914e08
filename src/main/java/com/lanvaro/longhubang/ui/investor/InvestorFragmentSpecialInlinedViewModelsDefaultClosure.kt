/*
 * Returns the wrapped fragment unchanged each time it is invoked.
 */
package com.lanvaro.longhubang.ui.investor

import androidx.fragment.app.Fragment

class InvestorFragmentSpecialInlinedViewModelsDefaultClosure(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
