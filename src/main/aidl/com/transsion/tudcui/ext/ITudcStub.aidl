package com.transsion.tudcui.ext;

import com.transsion.tudcui.ext.ITaskCallback;
import com.transsion.tudcui.ext.InternalProfile;

/**
 * The account service that IRemoteService binds out to other apps.
 */
interface ITudcStub {
    InternalProfile getProfile();

    boolean isLogin();

    long getOpenId();

    String getToken();

    void registerCallback(ITaskCallback cb);

    void unregisterCallback(ITaskCallback cb);

    void login(boolean isThird);

    void logout();

    void syncProfile();

    void enterProfile();
}
