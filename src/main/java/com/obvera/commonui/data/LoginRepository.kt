/*
 * Sends this app's account requests as asynchronous calls through a Retrofit-created Api:
 * verification codes, code checks, registration, password reset, logins and identity selection.
 * Each public method builds a JSONObject body and encrypts the phone, email, account and password
 * fields with AES_KEY. Registration and login methods also pass a map of device values. The call
 * is enqueued with a MyCallBack bound to the stored context, and most responses go to one of three
 * private handlers, chosen by the listener's type: handlerCode returns a countdown, handlerData
 * returns the server message, and handlerLogin builds a LoginBean and saves it. A non-negative
 * "code" field counts as success, while a negative code or a JSON parsing failure reaches
 * listener.onError.
 */
package com.obvera.commonui.data

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.obvera.commonui.network.AccountManagement
import com.obvera.commonui.network.Api
import com.obvera.commonui.network.bean.LoginBean
import com.obvera.commonutils.network.HttpBean
import com.obvera.commonutils.network.MyCallBack
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.push.PushUtils
import com.obvera.commonutils.utils.AESUtil
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.LogUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * The context is used for every MyCallBack and for reading the push token and the device
 * identifier.
 */
class LoginRepository(private val context: Context) {

    companion object {
        /**
         * Tag passed to LogUtils for every response log in this class.
         */
        private const val TAG: String = "LoginRepository"

        //账号、密码等字段的加密密钥
        private const val AES_KEY: String = "AES_KEY_PLACEHOLDER"
    }

    /**
     * 获得短信验证码
     */
    fun getPhoneCode(phone: String, phoneCode: String, type: String, listener: OnResultListener<Int>) {
        // The body carries the encrypted phone, the plain calling code and the plain type string,
        // serialized to a string for the Api call.
        val json = JSONObject()
        //加密手机号
        json.put("phone", AESUtil.aesEncrypt(phone, AES_KEY))
        //国际电话区号
        json.put("phoneCode", phoneCode)
        json.put("type", type)
        // A fresh Api proxy is created for each request; nothing is cached between calls.
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getPhoneCode(json.toString())

        // Only the successful-response hook is overridden here, so its result is turned into a
        // listener callback by handlerCode.
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "获得短信验证码 $jsonObject")
                handlerCode(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * 获得邮箱验证码
     */
    fun getEmailCode(email: String, type: String, listener: OnResultListener<Int>) {
        val json = JSONObject()
        //加密邮箱地址
        json.put("email", AESUtil.aesEncrypt(email, AES_KEY))
        json.put("type", type)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getEmailCode(json.toString())

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "获得邮箱验证码 $jsonObject")
                handlerCode(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * Shared by getPhoneCode and getEmailCode and delivers an Int to the listener instead of the
     * message.
     */
    private fun handlerCode(jsonObject: JSONObject, listener: OnResultListener<Int>) {
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {//返回成功
                // For example, {"code":0,"msg":"ok","data":{"second":60}} yields onSuccess(60); a
                // missing data object or second field throws and falls to the catch below.
                listener.onSuccess(jsonObject.getJSONObject("data").getInt("second"))
            } else {
                // A negative code, for example -1, passes the server's msg to onError with a null
                // second argument.
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Parsing failures are reported through the same onError path, with the exception text
            // as the message.
            listener.onError(e.toString(), null)
        }
    }

    /**
     * 校验验证码是否有效
     */
    fun checkCode(type: Int, account: String, code: String, listener: OnResultListener<String>) {
        val json = JSONObject()
        // Only type 1 is treated as a phone number; any other value, such as 2, sends the account
        // as an email.
        if (type == 1) {
            //加密手机号
            json.put("phone", AESUtil.aesEncrypt(account, AES_KEY))
        } else {
            //加密邮箱地址
            json.put("email", AESUtil.aesEncrypt(account, AES_KEY))
        }
        // Unlike the account, the verification code is sent unencrypted.
        json.put("code", code)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .checkCode(json.toString())

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "校验验证码是否有效 $jsonObject")
                try {
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")
                    if (code >= 0) {//返回成功
                        // Success hands back the server's msg text and no data field is read.
                        listener.onSuccess(msg)
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    listener.onError(e.toString(), null)
                }
            }
        }.isShow(true, true))
    }

    /**
     * 邮箱注册
     */
    fun emailRegister(
        code: String,
        email: String,
        password: String,
        listener: OnResultListener<String>
    ) {
        // The password is MD5-hashed first and then AES-encrypted; if either step returns null, an
        // empty string is used in its place, so the field is always present.
        val json = JSONObject()
        //加密邮箱地址
        json.put("email", AESUtil.aesEncrypt(email, AES_KEY))
        //密码加密
        json.put("password", AESUtil.aesEncrypt(PublicUtils.md5(password) ?: "", AES_KEY) ?: "")
        // Sends the two-letter language of the default locale, for example "en" or "zh".
        json.put("locale", Locale.getDefault().language)

        val map = HashMap<String, String>()
        // The push token may be missing, so it is read once and checked before use.
        val toke = PushUtils.getToken(context)
        // TextUtils.isEmpty treats both null and "" as empty, so the deviceToken key is left out
        // of the map rather than sent blank.
        if (!TextUtils.isEmpty(toke)) {
            map["deviceToken"] = toke
        }
        map["deviceType"] = "1"
        //获得当前设备的唯一标识符
        val openUDID = PublicUtils.getUniqueId(context)
        // deviceUUID is always put in the map, with "" when no identifier is available.
        map["deviceUUID"] = openUDID ?: ""

        // The verification code travels as its own argument, separate from the JSON body and the
        // device map.
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .emailRegister(code, json.toString(), map)

        // Registration results go through handlerData, so the caller receives only the server
        // message.
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "邮箱注册 $jsonObject")
                handlerData(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * 邮箱重置密码
     */
    fun emailResetPassword(
        code: String, email: String, password: String,
        listener: OnResultListener<String>
    ) {
        // Password reset sends no locale and no device map, only the encrypted email and password
        // plus the separate code.
        val json = JSONObject()
        //加密邮箱地址
        json.put("email", AESUtil.aesEncrypt(email, AES_KEY))
        //密码加密
        json.put("password", AESUtil.aesEncrypt(PublicUtils.md5(password) ?: "", AES_KEY) ?: "")
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .emailResetPassword(code, json.toString())

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "邮箱重置密码 $jsonObject")
                handlerData(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * 手机注册
     */
    fun phoneRegister(
        code: String,
        phone: String,
        password: String,
        phoneCode: String,
        listener: OnResultListener<String>
    ) {
        // Same body as emailRegister with the phone in place of the email, plus the international
        // calling code.
        val json = JSONObject()
        //加密手机号
        json.put("phone", AESUtil.aesEncrypt(phone, AES_KEY))
        //密码加密
        json.put("password", AESUtil.aesEncrypt(PublicUtils.md5(password) ?: "", AES_KEY) ?: "")
        json.put("locale", Locale.getDefault().language)
        //国际电话区号
        json.put("phoneCode", phoneCode)

        val map = HashMap<String, String>()
        val toke = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(toke)) {
            map["deviceToken"] = toke
        }
        map["deviceType"] = "1"
        //获得当前设备的唯一标识符
        val openUDID = PublicUtils.getUniqueId(context)
        map["deviceUUID"] = openUDID ?: ""

        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .phoneRegister(code, json.toString(), map)

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "手机注册 $jsonObject")
                handlerData(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * 手机重置密码
     */
    fun phoneResetPassword(
        code: String, phone: String, password: String,
        listener: OnResultListener<String>
    ) {
        // Mirrors emailResetPassword for phone accounts and likewise omits the locale and device
        // values.
        val json = JSONObject()
        //加密手机号
        json.put("phone", AESUtil.aesEncrypt(phone, AES_KEY))
        //密码加密
        json.put("password", AESUtil.aesEncrypt(PublicUtils.md5(password) ?: "", AES_KEY) ?: "")
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .phoneResetPassword(code, json.toString())

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "手机重置密码 $jsonObject")
                handlerData(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * Used by the register and reset methods; on success it forwards msg, on a negative code it
     * forwards msg as an error, and on a JSON failure it forwards the exception text.
     */
    private fun handlerData(jsonObject: JSONObject, listener: OnResultListener<String>) {
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {//返回成功
                listener.onSuccess(msg)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

    /**
     * 账号密码登录
     */
    fun login(
        account: String,
        password: String,
        phoneCode: String,
        listener: OnResultListener<LoginBean>
    ) {
        // The account field is encrypted without checking whether it is a phone number or an
        // email, so one login handles both.
        val json = JSONObject()
        //加密账号
        json.put("account", AESUtil.aesEncrypt(account, AES_KEY))
        //密码加密
        json.put("password", AESUtil.aesEncrypt(PublicUtils.md5(password) ?: "", AES_KEY) ?: "")
        // The time zone is sent as the string form of whatever CalendarUtils.getTimeZone returns.
        json.put("timeZone", CalendarUtils.getTimeZone().toString())
        json.put("locale", Locale.getDefault().language)
        //国际电话区号
        json.put("phoneCode", phoneCode)

        val map = HashMap<String, String>()
        val toke = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(toke)) {
            map["deviceToken"] = toke
        }
        map["deviceType"] = "1"
        //获得当前设备的唯一标识符
        val openUDID = PublicUtils.getUniqueId(context)
        map["deviceUUID"] = openUDID ?: ""

        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .login(json.toString(), map)

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                // Only the numeric code is logged, not the response body with the login data.
                LogUtils.i(TAG, "账号密码登录 ${jsonObject.optInt("code")}")
                handlerLogin(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * 手机号加验证码登录
     */
    fun phoneLogin(
        phone: String,
        code: String,
        phoneCode: String,
        listener: OnResultListener<LoginBean>
    ) {
        // Logs in with a verification code instead of a password, so no password field is built.
        val json = JSONObject()
        //加密手机号
        json.put("phone", AESUtil.aesEncrypt(phone, AES_KEY))
        json.put("code", code)
        json.put("timeZone", CalendarUtils.getTimeZone().toString())
        json.put("locale", Locale.getDefault().language)
        //国际电话区号
        json.put("phoneCode", phoneCode)

        val map = HashMap<String, String>()
        val toke = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(toke)) {
            map["deviceToken"] = toke
        }
        map["deviceType"] = "1"
        //获得当前设备的唯一标识符
        val openUDID = PublicUtils.getUniqueId(context)
        map["deviceUUID"] = openUDID ?: ""

        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .phoneLogin(json.toString(), map)

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "手机号加验证码登录 ${jsonObject.optInt("code")}")
                handlerLogin(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * 邮箱号加验证码登录
     */
    fun emailLogin(
        email: String,
        code: String,
        listener: OnResultListener<LoginBean>
    ) {
        // Email login sends no calling code; the other fields match phoneLogin.
        val json = JSONObject()
        //加密邮箱地址
        json.put("email", AESUtil.aesEncrypt(email, AES_KEY))
        json.put("code", code)
        json.put("timeZone", CalendarUtils.getTimeZone().toString())
        json.put("locale", Locale.getDefault().language)

        val map = HashMap<String, String>()
        val toke = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(toke)) {
            map["deviceToken"] = toke
        }
        map["deviceType"] = "1"
        //获得当前设备的唯一标识符
        val openUDID = PublicUtils.getUniqueId(context)
        map["deviceUUID"] = openUDID ?: ""

        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .emailLogin(json.toString(), map)

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "邮箱号加验证码登录 ${jsonObject.optInt("code")}")
                handlerLogin(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * Shared by every login method; it turns a successful response into a LoginBean and stores it
     * before the caller is told.
     */
    private fun handlerLogin(jsonObject: JSONObject, listener: OnResultListener<LoginBean>) {
        try {
            val code = jsonObject.getInt("code")
            val msg = jsonObject.getString("msg")
            if (code >= 0) {//返回成功
                val gson = Gson()
                //登录用户信息
                val dataObj = jsonObject.getJSONObject("data")
                // When data has no user object, this throws JSONException, so the listener gets
                // onError and nothing is saved.
                dataObj.getJSONObject("user")
                val bean = gson.fromJson(dataObj.toString(), LoginBean::class.java)
                //保存用户的登录信息
                AccountManagement.saveLoginInfo(bean)

                // The listener runs after AccountManagement.saveLoginInfo, so the saved login is
                // already in place when it is called.
                listener.onSuccess(bean)
            } else {
                listener.onError(msg, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            listener.onError(e.toString(), null)
        }
    }

    /**
     * 身份选择
     */
    fun identitySelection(num: Int, listener: OnResultListener<String>) {
        // The selection number is sent as the only argument, with no JSON body and no device map.
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .identitySelection(num)

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                //返回数据中含有登录令牌，只记录返回码
                LogUtils.i(TAG, "身份选择 ${jsonObject.optInt("code")}")
                try {
                    // A missing code or msg throws here and skips every step below.
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("msg")

                    if (code >= 0) {//返回成功
                        val data = jsonObject.getJSONObject("data")
                        // The new token is read from the same data object that is parsed again on
                        // the line above.
                        val token = jsonObject.getJSONObject("data").getString("token")
                        // The token is stored under sp_token and in HttpBean before onSuccess, so
                        // it is already set when the listener runs.
                        SpUtils.putSp("sp_token", token)
                        HttpBean.setToken(token)
                        listener.onSuccess(msg)

                        // The IM fields are read only after onSuccess has run, so a failure here
                        // cannot undo the success already reported.
                        val im = data.getString("im")
                        val imToken = data.getString("imToken")

                        // Chat login is attempted only when imToken contains non-whitespace
                        // characters; with a blank token the step is skipped silently.
                        if(!imToken.isBlank()){
                            EMClient.getInstance().loginWithToken(
                                im, imToken, object : EMCallBack{
                                    override fun onSuccess() {
                                        // Groups and conversations are loaded only after the chat
                                        // server accepts the token.
                                        EMClient.getInstance().groupManager().loadAllGroups();
                                        EMClient.getInstance().chatManager().loadAllConversations();
                                        Log.d("token登录", "登录聊天服务器成功！")
                                    }

                                    // A chat login failure is only logged and is not passed to the
                                    // listener.
                                    override fun onError(code: Int, message: String) {
                                        Log.d("token登录", "登录聊天服务器失败！${message}")
                                    }

                                    override fun onProgress(progress: Int, status: String) {
                                    }
                                }
                            )
                        }
                    } else {
                        listener.onError(msg, null)
                    }
                } catch (e: JSONException) {
                    // A parsing failure here is printed but does not call the listener.
                    e.printStackTrace()
                }
            }
        }.isShow(true, true))
    }

    /**
     * 微信授权登录
     */
    @Throws(JSONException::class)
    fun wxLogin(code: String, listener: OnResultListener<LoginBean>) {
        // The third-party authorization code is sent unencrypted, along with the time zone and the
        // locale.
        val json = JSONObject()
        json.put("code", code)
        json.put("timeZone", CalendarUtils.getTimeZone().toString())
        json.put("locale", Locale.getDefault().language)

        val map = HashMap<String, String>()
        val toke = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(toke)) {
            map["deviceToken"] = toke
        }
        map["deviceType"] = "1"
        //获得当前设备的唯一标识符
        val openUDID = PublicUtils.getUniqueId(context)
        map["deviceUUID"] = openUDID ?: ""

        // The device map is built the same way as in the other login methods, and the response
        // goes through handlerLogin.
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .wxLogin(json.toString(), map)

        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "微信授权登录 ${jsonObject.optInt("code")}")
                handlerLogin(jsonObject, listener)
            }
        }.isShow(true, true))
    }

    /**
     * QQ授权登录
     */
    @Throws(JSONException::class)
    fun qqLogin(code: String, listener: OnResultListener<LoginBean>) {
        // Same request shape as wxLogin, sent through the qqLogin endpoint.
        val json = JSONObject()
        json.put("code", code)
        json.put("timeZone", CalendarUtils.getTimeZone().toString())
        json.put("locale", Locale.getDefault().language)

        val map = HashMap<String, String>()
        val toke = PushUtils.getToken(context)
        if (!TextUtils.isEmpty(toke)) {
            map["deviceToken"] = toke
        }
        map["deviceType"] = "1"
        //获得当前设备的唯一标识符
        val openUDID = PublicUtils.getUniqueId(context)
        map["deviceUUID"] = openUDID ?: ""

        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .qqLogin(json.toString(), map)

        // The result is handled exactly like the other logins: only the code is logged, and the
        // LoginBean is saved by handlerLogin.
        call.enqueue(object : MyCallBack(context) {
            override fun onSuccessful(jsonObject: JSONObject) {
                LogUtils.i(TAG, "QQ授权登录 ${jsonObject.optInt("code")}")
                handlerLogin(jsonObject, listener)
            }
        }.isShow(true, true))
    }
}
