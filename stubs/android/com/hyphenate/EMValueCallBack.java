// Stand-in for the Hyphenate chat SDK (cannot run here): EMValueCallBack.
package com.hyphenate;

/** Result of a call that answers with a value. */
public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
