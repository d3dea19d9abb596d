/*
 * Immutable data class whose equals, hashCode and copy cover all nine fields.
 */
package com.obvera.commonutils.network.bean

data class VersionBean(
    val appId: Int,
    val appName: String,
    val content: String,
    val date: Long,
    val id: Int,
    val required: Int,
    val url: String,
    val versionCode: Int,
    val versionName: String
)
