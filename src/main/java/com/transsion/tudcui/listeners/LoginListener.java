/*
 * Login outcome callback: onSuccess receives account ID and token, onFail gets the error details.
 */
package com.transsion.tudcui.listeners;

public interface LoginListener {
    void onSuccess(long accountID, String accessToken);

    void onFail(int errorCode, String errorMsg);
}
