/*
 * Listener for async results; onSuccess is required, and onError defaults to doing nothing.
 */
package com.obvera.commonutils.network

interface OnResultListener<in T>{
    fun onSuccess(result: T)
    fun onError(msg: String?, e: Throwable?){}
}
