/*
 * Immutable pair of an optional success value and an optional error message.
 */
package com.obvera.commonutils.network

data class MyResult<out T>(val success: T? = null, val error: String? = null)
