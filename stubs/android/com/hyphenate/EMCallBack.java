// Stand-in for the Hyphenate chat SDK (cannot run here): EMCallBack.
package com.hyphenate;

/** Result of a call without a value, such as a login. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
