/*
 * Body of runCommand: the target pod codes and one command string.
 */
package com.android.launcher3.addition.net.vo

data class RunCommandRequest(val podCodes: List<String>, val command: String)
