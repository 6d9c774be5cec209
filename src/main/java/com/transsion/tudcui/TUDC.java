/*
 * Wraps a remote account service behind static calls. The first login binds the service,
 * preferring a standalone package and falling back to a component inside the host app. That login
 * then waits on an init listener until the connection arrives. Once connected, the stub is kept in
 * a static field that every call reads, and a callback is registered that turns the service's
 * integer action codes into listener events. While no stub is held, the other calls do nothing and
 * return null, false or zero. unInit unregisters the callback, unbinds and drops the stub.
 */
package com.transsion.tudcui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.ext.ITaskCallback;
import com.transsion.tudcui.ext.ITudcStub;
import com.transsion.tudcui.ext.InternalProfile;
import com.transsion.tudcui.listeners.InitListener;
import com.transsion.tudcui.listeners.Listeners;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;

import java.util.List;

public class TUDC {
    private static ITudcStub iTudcStub;
    /** True from the first bind request until unInit unbinds. */
    private static boolean bound;
    /**
     * Holds all registered listeners for the process; the remote callback and the connection both
     * dispatch through it.
     */
    private static Listeners listeners = new Listeners();

    // Action codes from the remote service: 1/2 login, 3/4 logout, 5/6 profile sync (success/fail)
    private static ITaskCallback mCallback = new ITaskCallback.Stub() {
        @Override
        public void actionPerformed(int action) {
            if (action == 1) {
                // The open id and token are fetched back through the stub at the moment of
                // success; if the stub is gone by then, they arrive as 0 and null.
                listeners.loginSuccess(getOpenId(), getToken());
            }
            if (action == 2) {
                // The callback carries only the action code, so every failure is reported with
                // code -1 and an empty message.
                listeners.loginFail(-1, "");
            }
            if (action == 3) {
                listeners.logoutSuccess();
            }
            if (action == 4) {
                listeners.logoutFail(-1, "");
            }
            if (action == 5) {
                listeners.profileSyncSuccess();
            }
            if (action == 6) {
                listeners.profileSyncFail(-1, "");
            }
        }
    };

    /**
     * The stub is set only here and cleared on disconnect and by unInit. Every public call reads it
     * directly, so it is null before the first bind, after a disconnect and after unInit.
     */
    private static ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i("TUDC onServiceConnected");
            // asInterface yields a proxy for a binder in another process, or the local object if
            // the service runs in this app's own process.
            iTudcStub = ITudcStub.Stub.asInterface(service);
            try {
                iTudcStub.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Init listeners are notified even if registering the callback failed, so a login
            // queued before the bind still proceeds.
            listeners.initFinish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true here, so a later unInit still unbinds the connection.
            iTudcStub = null;
        }
    };

    private TUDC() {
    }

    /**
     * Only prepares the core utilities and logging; nothing is bound until the first login.
     */
    public static void init(Context context, String channel) {
        LogUtils.i("TUDC init chanel:" + channel);
        CoreUtil.init(context);
        new LogUtils.Builder()
                .setBorderSwitch(false)
                .setLogHeadSwitch(true)
                .setGlobalTag("TUDC_LIB");
    }

    /**
     * The callback is unregistered before unbinding, because the stub cannot be reached
     * afterwards. A null stub is caught so the unbind still runs. Only a bound service is unbound,
     * and the stub is dropped, so a later login binds again.
     */
    public static void unInit() {
        try {
            iTudcStub.unregisterCallback(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bound) {
            CoreUtil.getContext().unbindService(conn);
            bound = false;
        }
        iTudcStub = null;
    }

    /**
     * Compares names without regard to case over every installed package; an empty list yields
     * false.
     */
    private static boolean isAvailable(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            String name = packageInfos.get(i).packageName;
            if (name.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    private static void bindService() {
        Intent intent = new Intent();
        // The standalone package wins when installed; otherwise the same service class name is
        // looked up in this app's own package.
        if (isAvailable(CoreUtil.getContext(), "com.transsion.tudc")) {
            intent.setComponent(
                    new ComponentName("com.transsion.tudc",
                            "com.transsion.tudcui.ext.IRemoteService"));
        } else {
            intent.setComponent(
                    new ComponentName(CoreUtil.getContext().getPackageName(),
                            "com.transsion.tudcui.ext.IRemoteService"));
        }
        // Set before binding so unInit knows a connection must be released.
        bound = true;
        CoreUtil.getContext().bindService(intent, conn,
                Context.BIND_AUTO_CREATE);
    }

    public static void login() {
        login(false);
    }

    /**
     * Without a stub, a one-shot init listener is queued before binding. When the connection fires
     * initFinish, the listener calls login again with the same flag, which now finds the stub, and
     * then removes itself. Two calls made before the connection arrives each queue a listener and
     * a bind request, and each listener later issues its own login.
     */
    public static void login(final boolean isThird) {
        if (iTudcStub == null) {
            registerListener(new InitListener() {
                @Override
                public void onfinish() {
                    login(isThird);
                    unregisterListener(this);
                }
            });
            bindService();
        }
        else {
            LogUtils.i("TUDC login, isThird:" + isThird);
            try {
                iTudcStub.login(isThird);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registration goes through the same flow as login(false).
     */
    public static void register() {
        login();
    }

    /**
     * Unlike login, this never binds; with no stub, the resulting NullPointerException is caught
     * and nothing is sent.
     */
    public static void logout() {
        LogUtils.i("TUDC logout");
        try {
            iTudcStub.logout();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no stub is held or the remote call fails; otherwise the internal profile
     * is wrapped in a Profile.
     */
    public static Profile getProfile() {
        Profile profile = null;
        try {
            InternalProfile iprofile = iTudcStub.getProfile();
            profile = new Profile(iprofile);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * False covers both "not logged in" and "not connected", so callers cannot tell these apart
     * from the result.
     */
    public static boolean isLogin() {
        try {
            return iTudcStub.isLogin();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void syncProfile() {
        try {
            iTudcStub.syncProfile();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enterProfile() {
        try {
            iTudcStub.enterProfile();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no stub is held or the call fails.
     */
    public static String getToken() {
        try {
            return iTudcStub.getToken();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 0 when no stub is held or the call fails.
     */
    public static long getOpenId() {
        try {
            return iTudcStub.getOpenId();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void registerListener(LoginListener listener) {
        listeners.addLoginListener(listener);
    }

    public static void unregisterListener(LoginListener listener) {
        listeners.removeLoginListener(listener);
    }

    public static void registerListener(LogoutListener listener) {
        listeners.addLogoutListener(listener);
    }

    public static void unregisterListener(LogoutListener listener) {
        listeners.removeLogoutListener(listener);
    }

    /**
     * If the service is already connected, the listener fires at once so it does not miss the
     * event. It stays registered and fires again on any later connection.
     */
    public static void registerListener(InitListener listener) {
        listeners.addInitListener(listener);
        if (iTudcStub != null)
            listener.onfinish();
    }

    public static void unregisterListener(InitListener listener) {
        listeners.removeInitListener(listener);
    }

    public static void registerListener(ProfileSyncListener listener) {
        listeners.addProfileSyncListener(listener);
    }

    public static void unregisterListener(ProfileSyncListener listener) {
        listeners.removeProfileSyncListener(listener);
    }

}
