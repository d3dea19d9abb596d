/*
 * Holds the login token and the latest server timestamp in memory and builds AES-encrypted strings
 * pairing the token or device id with a time in seconds. MyCallBack updates the timestamp from
 * each reply's timeStamp field, and HandlerRefreshToken sets the token.
 */
package com.obvera.commonutils.network

import android.text.TextUtils

import com.obvera.commonutils.utils.AESUtil
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils

object HttpBean {
    private var token: String? = null
    private var timestamp: Long = 0

    fun getToken(): String? {
        return token
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun getTimestamp(): Long {
        return timestamp
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    fun getAESToken(): String {
        var aesToken = ""
        // With no token set the result is an empty string, not an encrypted value.
        if (!TextUtils.isEmpty(token)) {
            val nowTime = System.currentTimeMillis()/1000
            // Uses the later of the server timestamp and the device clock: with timestamp 1700 and
            // now 1650 the plaintext is token,1700; with timestamp 0 it is always the current
            // time.
            aesToken = if (timestamp < nowTime){
                AESUtil.aesEncrypt("$token,$nowTime", "AES_KEY_16_CHARS")
            }else{
                AESUtil.aesEncrypt("$token,$timestamp", "AES_KEY_16_CHARS")
            }
        }
        return aesToken
    }

    /**
     * Same time rule as getAESToken, but it always encrypts, since no token is involved.
     */
    fun getAESDeviceUUID(): String {
        val nowTime = System.currentTimeMillis()/1000
        return if (timestamp < nowTime){
            AESUtil.aesEncrypt("${PublicUtils.getUniqueId(Kit.context)},$nowTime", "AES_KEY_16_CHARS")
        }else{
            AESUtil.aesEncrypt("${PublicUtils.getUniqueId(Kit.context)},$timestamp", "AES_KEY_16_CHARS")
        }
    }
}
