/*
 * Logout outcome callback; Listeners forwards the failure code and message unchanged to onFail.
 */
package com.transsion.tudcui.listeners;

public interface LogoutListener {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
