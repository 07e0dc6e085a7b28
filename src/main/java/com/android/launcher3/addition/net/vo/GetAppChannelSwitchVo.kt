/*
 * Carries a channel's root and market switches, each defaulting to false.
 */
package com.android.launcher3.addition.net.vo

data class GetAppChannelSwitchVo(
    val channel: String? = "",
    // root 开关
    val rootSwitch: Boolean? = false,
    // 市场是否显示
    val marketShow: Boolean? = false,
    // 市场是否可用
    val marketUseFlag: Boolean? = false
)
