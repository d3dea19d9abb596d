/*
 * Connects the login and registration screens to LoginRepository. Each public method passes its
 * arguments and an OnResultListener to the repository, and the listener wraps the outcome in a
 * MyResult stored in that operation's own MutableLiveData. On success it stores the payload; on
 * failure it stores only the error message. The class keeps no other state: each LiveData keeps
 * just the latest outcome of its request, and a repeated call overwrites it. Results are written
 * through value, which LiveData only allows on the main thread, so the repository must call these
 * listeners there.
 */
package com.obvera.commonui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvera.commonui.data.LoginRepository
import com.obvera.commonui.network.bean.LoginBean
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import org.json.JSONException

/**
 * The repository is a constructor argument, so obtaining this ViewModel through ViewModelProvider
 * requires a factory that supplies a LoginRepository.
 */
class LoginViewModel(private val repository: LoginRepository) : ViewModel() {

    /**
     * In each private and public pair, the public property refers to the same MutableLiveData, not
     * a read-only LiveData view. The underscore name only marks where this class writes.
     */
    private val _getPhoneCodeResult = MutableLiveData<MyResult<Int>>()
    val getPhoneCodeResult: MutableLiveData<MyResult<Int>> = _getPhoneCodeResult

    private val _getEmailCodeResult = MutableLiveData<MyResult<Int>>()
    val getEmailCodeResult: MutableLiveData<MyResult<Int>> = _getEmailCodeResult

    private val _checkCodeResult = MutableLiveData<MyResult<String>>()
    val checkCodeResult: MutableLiveData<MyResult<String>> = _checkCodeResult

    private val _emailRegisterResult = MutableLiveData<MyResult<String>>()
    val emailRegisterResult: MutableLiveData<MyResult<String>> = _emailRegisterResult

    private val _emailResetPasswordResult = MutableLiveData<MyResult<String>>()
    val emailResetPasswordResult: MutableLiveData<MyResult<String>> = _emailResetPasswordResult

    private val _phoneRegisterResult = MutableLiveData<MyResult<String>>()
    val phoneRegisterResult: MutableLiveData<MyResult<String>> = _phoneRegisterResult

    private val _phoneResetPasswordResult = MutableLiveData<MyResult<String>>()
    val phoneResetPasswordResult: MutableLiveData<MyResult<String>> = _phoneResetPasswordResult

    private val _loginResult = MutableLiveData<MyResult<LoginBean>>()
    val loginResult: MutableLiveData<MyResult<LoginBean>> = _loginResult

    /**
     * The type is nullable, unlike loginResult, so null can be stored here, but this class only
     * ever stores non-null MyResult values.
     */
    private val _phoneLoginResult = MutableLiveData<MyResult<LoginBean>?>()
    val phoneLoginResult: MutableLiveData<MyResult<LoginBean>?> = _phoneLoginResult

    private val _emailLoginResult = MutableLiveData<MyResult<LoginBean>?>()
    val emailLoginResult: MutableLiveData<MyResult<LoginBean>?> = _emailLoginResult


    private val _identitySelectionResult = MutableLiveData<MyResult<String>>()
    val identitySelectionResult: MutableLiveData<MyResult<String>> = _identitySelectionResult

    private val _wxLoginResult = MutableLiveData<MyResult<LoginBean>>()
    val wxLoginResult: MutableLiveData<MyResult<LoginBean>> = _wxLoginResult

    private val _qqLoginResult = MutableLiveData<MyResult<LoginBean>>()
    val qqLoginResult: MutableLiveData<MyResult<LoginBean>> = _qqLoginResult

    /**
     * The outcome is reported only through getPhoneCodeResult, never by a return value. Observers
     * must already be attached, or must read the last stored value once they attach.
     */
    fun getPhoneCode(phone: String, phoneCode: String, type: String) {
        repository.getPhoneCode(phone, phoneCode, type, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _getPhoneCodeResult.value = MyResult(success = result)
            }

            // Only msg is kept and the throwable is dropped, so observers cannot tell a network
            // failure from a server rejection. A null msg is stored as it is.
            override fun onError(msg: String?, throwable: Throwable?) {
                _getPhoneCodeResult.value = MyResult(error = msg)
            }

        })
    }

    fun getEmailCode(email: String, type: String) {
        repository.getEmailCode(email, type, object : OnResultListener<Int> {
            override fun onSuccess(result: Int) {
                _getEmailCodeResult.value = MyResult(success = result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _getEmailCodeResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * Here type is an Int, while getPhoneCode and getEmailCode take type as a String. Both are
     * passed to the repository unchanged.
     */
    fun checkCode(type: Int, account: String, code: String) {
        repository.checkCode(type, account, code, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _checkCodeResult.value = MyResult(success = result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _checkCodeResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * The verification code comes first here, ahead of email and password. Keep that order when
     * calling, since all three parameters are Strings and a swap would still compile.
     */
    fun emailRegister(code: String, email: String, password: String) {
        repository.emailRegister(code, email, password, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                // The result is passed as the first positional argument of MyResult, whereas
                // getPhoneCode and checkCode pass it by the success name.
                _emailRegisterResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _emailRegisterResult.value = MyResult(error = msg)
            }
        })
    }

    fun emailResetPassword(code: String, email: String, password: String) {
        repository.emailResetPassword(code, email, password, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _emailResetPasswordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _emailResetPasswordResult.value = MyResult(error = msg)
            }
        })
    }

    /**
     * Unlike phoneResetPassword, this also forwards phoneCode, as the last argument after the
     * password.
     */
    fun phoneRegister(code: String, phone: String, password: String, phoneCode: String) {
        repository.phoneRegister(code, phone, password, phoneCode,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                    _phoneRegisterResult.value = MyResult(result)
                }

                override fun onError(msg: String?, throwable: Throwable?) {
                    _phoneRegisterResult.value = MyResult(error = msg)
                }
            })
    }

    fun phoneResetPassword(code: String, phone: String, password: String) {
        repository.phoneResetPassword(code, phone, password, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _phoneResetPasswordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _phoneResetPasswordResult.value = MyResult(error = msg)
            }
        })
    }

    /**
     * Password login, phoneLogin and emailLogin each write to their own LiveData. An observer of
     * loginResult sees nothing from the code-based login paths.
     */
    fun login(account: String, password: String, phoneCode: String) {
        repository.login(account, password, phoneCode, object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) {
                _loginResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _loginResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * code here is the verification code and phoneCode is a separate value. Both are Strings, so
     * argument order is not checked by the compiler.
     */
    fun phoneLogin(phone: String, code: String, phoneCode: String) {
        repository.phoneLogin(phone, code, phoneCode, object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) {
                _phoneLoginResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _phoneLoginResult.value = MyResult(error = msg)
            }

        })
    }

    fun emailLogin(email: String, code: String) {
        repository.emailLogin(email, code, object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) {
                _emailLoginResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _emailLoginResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * num is forwarded unchanged, and the String result lands in identitySelectionResult.
     */
    fun identitySelection(num: Int) {
        repository.identitySelection(num, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _identitySelectionResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _identitySelectionResult.value = MyResult(error = msg)
            }
        })
    }

    /**
     * The annotation only affects Java callers, which must then handle JSONException. This body
     * catches nothing, so anything repository.wxLogin throws before returning reaches the caller
     * instead of becoming an error result.
     */
    @Throws(JSONException::class)
    fun wxLogin(code: String) {
        repository.wxLogin(code, object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) {
                _wxLoginResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _wxLoginResult.value = MyResult(error = msg)
            }
        })
    }

    /**
     * This follows the same flow as wxLogin but writes to qqLoginResult, so the two third-party
     * logins never overwrite each other's outcome.
     */
    @Throws(JSONException::class)
    fun qqLogin(code: String) {
        repository.qqLogin(code, object : OnResultListener<LoginBean> {
            override fun onSuccess(result: LoginBean) {
                _qqLoginResult.value = MyResult(result)
            }

            override fun onError(msg: String?, throwable: Throwable?) {
                _qqLoginResult.value = MyResult(error = msg)
            }
        })
    }
}
