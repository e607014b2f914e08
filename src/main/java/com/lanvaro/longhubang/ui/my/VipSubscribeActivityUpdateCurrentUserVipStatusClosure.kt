/*
 * Stateless singleton lambda: every caller shares one instance and gets Unit back.
 */
package com.lanvaro.longhubang.ui.my

/**
 * 更新当前用户VIP状态（空操作）
 */
internal object VipSubscribeActivityUpdateCurrentUserVipStatusClosure : () -> Unit {

    override fun invoke() {
    }
}
