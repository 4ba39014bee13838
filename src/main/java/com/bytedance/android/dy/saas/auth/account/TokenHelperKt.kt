/*
 * Name of the preference file that TokenHelper opens for token storage.
 */
package com.bytedance.android.dy.saas.auth.account

const val SP_TOKEN = "sp_token"
