/*
 * Token retrieval callback; onSuccess gets the account ID and token from retriveTokenSuccess.
 */
package com.transsion.tudcui.listeners;

public interface RetriveTokenListener {
    void onSuccess(long accountID, String accessToken);

    void onFail(int errorCode, String errorMsg);
}
