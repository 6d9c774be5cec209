/*
 * Profile sync outcome callback, notified by Listeners.profileSyncSuccess or profileSyncFail.
 */
package com.transsion.tudcui.listeners;

public interface ProfileSyncListener {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
