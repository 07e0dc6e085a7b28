/*
 * Holds shared constants for the addition code: package names, a reporting key and a folder label.
 */
package com.android.launcher3.addition

object Const {
    const val APP_STORE_PKG = "com.android.appstores"
    const val BUGLY_KEY = "YOUR_BUGLY_APP_ID"
    const val LOCAL_APP_NAME = "常用应用"
    val gSuitePkgs = listOf("com.google.android.gms", "com.google.android.gsf", "com.android.vending")

}
