package com.transsion.tudcui.ext;

/**
 * Told of each account action; codes as IRemoteService sends them (1/2 login, 3/4 logout,
 * 5/6 profile sync, success/fail).
 */
interface ITaskCallback {
    void actionPerformed(int action);
}
