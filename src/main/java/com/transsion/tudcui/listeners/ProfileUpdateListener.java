/*
 * Profile update outcome callback, notified by profileUpdateSuccess or profileUpdateFail in
 * Listeners.
 */
package com.transsion.tudcui.listeners;

public interface ProfileUpdateListener {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
