/*
 * A bound service that gives other processes access to the account through an ITudcStub binder.
 * State queries are answered from the Account singleton. Login, logout and profile sync are handed
 * to TUDCInternal, and enterProfile opens ProfileActivity. onCreate initialises TUDCInternal and
 * registers three listeners that turn each outcome into an action code. broadcastResult sends that
 * code to every registered remote ITaskCallback via a main-thread handler, and onUnbind removes
 * the listeners again.
 */
package com.transsion.tudcui.ext;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.transsion.core.CoreUtil;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;

public class IRemoteService extends Service {

    private LoginListener loginListener;
    private CallbackHandler handler;
    private LogoutListener logoutListener;
    private ProfileSyncListener profileSyncListener;

    /**
     * RemoteCallbackList drops callbacks whose process dies, so clients that vanish without
     * unregistering are not called.
     */
    final RemoteCallbackList<ITaskCallback> callbacks = new RemoteCallbackList<>();

    private IBinder binder = new ITudcStub.Stub() {
        @Override
        public InternalProfile getProfile() throws RemoteException {
            Profile profile = Account.getInstance().getProfile();
            return new InternalProfile(profile);
        }

        @Override
        public boolean isLogin() throws RemoteException {
            return Account.getInstance().isLogin();
        }

        @Override
        public long getOpenId() throws RemoteException {
            return Account.getInstance().getOpenId();
        }

        @Override
        public String getToken() throws RemoteException {
            return Account.getInstance().getToken();
        }

        @Override
        public void registerCallback(ITaskCallback cb) {
            if (cb != null) callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(ITaskCallback cb) {
            if (cb != null) callbacks.unregister(cb);
        }

        @Override
        public void login(boolean isThird) {
            TUDCInternal.login(isThird);
        }

        @Override
        public void logout() {
            TUDCInternal.logout();
        }

        @Override
        public void syncProfile() throws RemoteException {
            TUDCInternal.syncProfile();
        }

        @Override
        public void enterProfile() throws RemoteException {
            Intent intent = new Intent(CoreUtil.getContext(), ProfileActivity.class);
            // NEW_TASK is required because the activity is started from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CoreUtil.getContext().startActivity(intent);
        }
    };

    @Override
    public void onCreate() {
        TUDCInternal.init(getApplicationContext(), "OS");

        // The main looper makes each actionPerformed call run on the main thread, whatever thread
        // reported the result.
        handler = new CallbackHandler(Looper.getMainLooper());

        // action codes: 1/2 login, 3/4 logout, 5/6 profile sync (success/fail)
        loginListener = new LoginListener() {
            @Override
            public void onSuccess(long openId, String token) {
                broadcastResult(1);
            }

            @Override
            public void onFail(int code, String msg) {
                broadcastResult(2);
            }
        };
        TUDCInternal.registerListener(loginListener);

        logoutListener = new LogoutListener() {
            @Override
            public void onSuccess() {
                broadcastResult(3);
            }

            @Override
            public void onFail(int code, String msg) {
                broadcastResult(4);

            }
        };
        TUDCInternal.registerListener(logoutListener);

        profileSyncListener = new ProfileSyncListener() {
            @Override
            public void onSuccess() {
                broadcastResult(5);

            }

            @Override
            public void onFail(int code, String msg) {
                broadcastResult(6);
            }
        };
        TUDCInternal.registerListener(profileSyncListener);
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TUDCInternal.unregisterListener(loginListener);

        TUDCInternal.unregisterListener(logoutListener);

        TUDCInternal.unregisterListener(profileSyncListener);

        return super.onUnbind(intent);
    }

    /**
     * Synchronized because beginBroadcast must not be nested. Each callback gets its own Message
     * carrying the code in arg1 and the callback in obj.
     */
    synchronized void broadcastResult(int action) {
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            Message message = Message.obtain();
            message.arg1 = action;
            message.obj = callbacks.getBroadcastItem(i);
            handler.sendMessage(message);
        }
        callbacks.finishBroadcast();
    }

    private class CallbackHandler extends Handler {
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ITaskCallback callback = (ITaskCallback) msg.obj;
            try {
                // A RemoteException, for example from a client that has died, is printed and
                // affects only that one callback.
                callback.actionPerformed(msg.arg1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
