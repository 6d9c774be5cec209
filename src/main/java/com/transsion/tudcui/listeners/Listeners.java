/*
 * Keeps six separate registries of account callbacks, for login, logout, initialisation, profile
 * sync, profile update and token retrieval, and fans each event out to the listeners in the
 * matching list. Callers register with the add methods. Code that learns an outcome calls the
 * matching success or fail method, which loops over that one list in registration order. Each list
 * is a CopyOnWriteArrayList, so registering or removing from another thread while an event is
 * being delivered does not disturb the loop in progress. The lists share no state, and each event
 * reaches only its own list.
 */
package com.transsion.tudcui.listeners;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class Listeners {
    /**
     * Each list keeps listeners in the order they were added. Every add or remove copies the
     * backing array, while iteration needs no lock.
     */
    private CopyOnWriteArrayList<LoginListener> loginListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InitListener> initListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ProfileSyncListener> profileSyncListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ProfileUpdateListener> profileUpdateListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<LogoutListener> logoutListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<RetriveTokenListener> retriveTokenListeners = new CopyOnWriteArrayList<>();

    /**
     * The contains check uses equals, so registering the same listener again leaves the list
     * unchanged and it is not called twice per event.
     */
    public void addLoginListener(LoginListener listener) {
        if (!this.loginListeners.contains(listener)) {
            this.loginListeners.add(listener);
        }

    }

    public void addProfileSyncListener(ProfileSyncListener listener) {
        if (!this.profileSyncListeners.contains(listener)) {
            this.profileSyncListeners.add(listener);
        }

    }

    public void addProfileUpdateListener(ProfileUpdateListener listener) {
        if (!this.profileUpdateListeners.contains(listener)) {
            this.profileUpdateListeners.add(listener);
        }

    }

    public void addLogoutListener(LogoutListener listener) {
        if (!this.logoutListeners.contains(listener)) {
            this.logoutListeners.add(listener);
        }

    }

    public void addRetriveTokenListener(RetriveTokenListener listener) {
        if (!this.retriveTokenListeners.contains(listener)) {
            this.retriveTokenListeners.add(listener);
        }

    }

    public void addInitListener(InitListener listener) {
        if (!this.initListeners.contains(listener)) {
            this.initListeners.add(listener);
        }

    }

    public void logoutSuccess() {
        // The iterator walks a snapshot taken here. A listener that removes itself or adds another
        // inside its callback does not change who is called in this round, and a newly added
        // listener is first called on the next event.
        Iterator<LogoutListener> iterator = this.logoutListeners.iterator();

        while(iterator.hasNext()) {
            LogoutListener listener = iterator.next();
            // The add methods can store null, so null entries are skipped here.
            if (listener != null) {
                listener.onSuccess();
            }
        }

    }

    /**
     * errorCode and errorMsg are passed unchanged to every logout listener, and no check is made
     * on their values.
     */
    public void logoutFail(int errorCode, String errorMsg) {
        Iterator<LogoutListener> iterator = this.logoutListeners.iterator();

        while(iterator.hasNext()) {
            LogoutListener listener = iterator.next();
            if (listener != null) {
                listener.onFail(errorCode, errorMsg);
            }
        }

    }

    /**
     * A callback that throws ends the loop, so listeners later in the list are not notified and
     * the exception reaches the caller of initFinish.
     */
    public void initFinish() {
        Iterator<InitListener> iterator = this.initListeners.iterator();

        while(iterator.hasNext()) {
            InitListener listener = iterator.next();
            if (listener != null) {
                listener.onfinish();
            }
        }

    }

    /**
     * The same accountID and token go to each login listener, and a null token is forwarded as it
     * is.
     */
    public void loginSuccess(long accountID, String token) {
        Iterator<LoginListener> iterator = this.loginListeners.iterator();

        while(iterator.hasNext()) {
            LoginListener listener = iterator.next();
            if (listener != null) {
                listener.onSuccess(accountID, token);
            }
        }

    }

    /**
     * Only the login list is notified, so a listener registered for token retrieval alone does not
     * hear about a failed login.
     */
    public void loginFail(int errorCode, String errorMsg) {
        Iterator<LoginListener> iterator = this.loginListeners.iterator();

        while(iterator.hasNext()) {
            LoginListener listener = iterator.next();
            if (listener != null) {
                listener.onFail(errorCode, errorMsg);
            }
        }

    }

    /**
     * A sync failure reaches only profile sync listeners, and the separate profile update list is
     * untouched.
     */
    public void profileSyncFail(int errorCode, String errorMsg) {
        Iterator<ProfileSyncListener> iterator = this.profileSyncListeners.iterator();

        while(iterator.hasNext()) {
            ProfileSyncListener listener = iterator.next();
            if (listener != null) {
                listener.onFail(errorCode, errorMsg);
            }
        }

    }

    public void profileSyncSuccess() {
        Iterator<ProfileSyncListener> iterator = this.profileSyncListeners.iterator();

        while(iterator.hasNext()) {
            ProfileSyncListener listener = iterator.next();
            if (listener != null) {
                listener.onSuccess();
            }
        }

    }

    /**
     * Update and sync events use different lists, so a class that wants both must register through
     * both add methods.
     */
    public void profileUpdateSuccess() {
        Iterator<ProfileUpdateListener> iterator = this.profileUpdateListeners.iterator();

        while(iterator.hasNext()) {
            ProfileUpdateListener listener = iterator.next();
            if (listener != null) {
                listener.onSuccess();
            }
        }

    }

    public void profileUpdateFail(int errorCode, String errorMsg) {
        Iterator<ProfileUpdateListener> iterator = this.profileUpdateListeners.iterator();

        while(iterator.hasNext()) {
            ProfileUpdateListener listener = iterator.next();
            if (listener != null) {
                listener.onFail(errorCode, errorMsg);
            }
        }

    }

    public void retriveTokenFail(int errorCode, String errorMsg) {
        Iterator<RetriveTokenListener> iterator = this.retriveTokenListeners.iterator();

        while(iterator.hasNext()) {
            RetriveTokenListener listener = iterator.next();
            if (listener != null) {
                listener.onFail(errorCode, errorMsg);
            }
        }

    }

    /**
     * Carries the same pair of values as loginSuccess but notifies the separate token list, so a
     * login listener is not called here.
     */
    public void retriveTokenSuccess(long accountID, String accountToken) {
        Iterator<RetriveTokenListener> iterator = this.retriveTokenListeners.iterator();

        while(iterator.hasNext()) {
            RetriveTokenListener listener = iterator.next();
            if (listener != null) {
                listener.onSuccess(accountID, accountToken);
            }
        }

    }

    /**
     * Removal matches by equals and drops the single stored entry. Removing a listener that was
     * never added, or was already removed, leaves the list as it is.
     */
    public void removeLoginListener(LoginListener listener) {
        this.loginListeners.remove(listener);
    }

    public void removeLogoutListener(LogoutListener listener) {
        this.logoutListeners.remove(listener);
    }

    public void removeInitListener(InitListener listener) {
        this.initListeners.remove(listener);
    }

    public void removeProfileSyncListener(ProfileSyncListener listener) {
        this.profileSyncListeners.remove(listener);
    }

    public void removeProfileUpdateListener(ProfileUpdateListener listener) {
        this.profileUpdateListeners.remove(listener);
    }

    /**
     * A removal made while an event is being delivered takes effect from the next dispatch,
     * because the running loop keeps its snapshot.
     */
    public void removeRetriveTokenListener(RetriveTokenListener listener) {
        this.retriveTokenListeners.remove(listener);
    }
}
