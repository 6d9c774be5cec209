// Stand-in for the account server's SDK: its account calls, answered by an in-memory account
// registry (shared with TUDCSdk3rdInnerManager) instead of the server. Answers are synchronous,
// on the caller's thread. SMS codes are not sent but written to the log (tag "TudcSdk").
package com.afmobi.tudcsdk.login;

import android.net.Uri;
import android.util.Log;

import com.afmobi.tudcsdk.internal.bean.TudcBindParam;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.afmobi.tudcsdk.midcore.param.TUDCLoginParam;
import com.afmobi.tudcsdk.midcore.param.TUDCUserProfiles;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class TUDCSdkInnerManager {

    private static final int NO_ACCOUNT = 110001;
    static final int THIRD_NOT_REGISTERED = 110002;
    /** A provider account seen before and still bound to no phone. */
    static final int THIRD_NEEDS_PHONE = 110008;
    private static final int WRONG_PASSWORD = 110003;
    private static final int BAD_TICKET = 110004;
    private static final int NO_SESSION = 110005;
    private static final int WRONG_CODE = 110006;
    private static final int BAD_REQUEST = 110007;
    /** Phone already registered (registration) or not registered (password reset). */
    private static final int PHONE = 111002;
    /** Bind type of each provider, indexed by ThirdPartParam.type (1 Facebook, 2 Google, 3 Twitter). */
    static final int[] BIND_TYPES = {1001, 1003, 1002, 1004};

    /** One account of the registry. */
    static final class Member {
        final long openId;
        String password;
        final TUDCUserProfiles profile = new TUDCUserProfiles();

        Member(long openId) {
            this.openId = openId;
        }
    }

    private static final TUDCSdkInnerManager MANAGER = new TUDCSdkInnerManager();

    private final SecureRandom random = new SecureRandom();
    private final List<Member> members = new ArrayList<>();
    /** Provider accounts ("bindType:open id") and the account each is bound to. */
    private final Map<String, Member> thirdAccounts = new HashMap<>();
    /** Open id of the last unregistered provider sign-in, by bind type: what a bind binds. */
    private final Map<Integer, String> unbound = new HashMap<>();
    /** Last SMS code sent to each number (country code + phone). */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Unused tickets and the account each was issued for. */
    private final Map<String, Member> tickets = new HashMap<>();
    private Member session;
    private long nextOpenId = 10001;

    private TUDCSdkInnerManager() {
    }

    public static TUDCSdkInnerManager getManager() {
        return MANAGER;
    }

    /** True while a session is open (from a login or registration until logOut). */
    public boolean isExistTgt() {
        return session != null;
    }

    public void checkPhoneNumberIsRegisted(String phone, String cc,
                                           TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener listener) {
        listener.onTudcCheckPhoneNumberIsRegistedCompleled(findByPhone(phone, cc) != null);
    }

    public void getSmscodeForRegister(String phone, String cc, TudcInnerListener.GetTudcSMSCodeListener listener) {
        sendCode(phone, cc, listener);
    }

    public void getSmscodeForBind(String phone, String cc, TudcInnerListener.GetTudcSMSCodeListener listener) {
        sendCode(phone, cc, listener);
    }

    public void getSmscodeforForgotPassword(String phone, String cc, TudcInnerListener.GetTudcSMSCodeListener listener) {
        sendCode(phone, cc, listener);
    }

    /**
     * Creates the account and opens its session. Its user name is "user" + its open id. The
     * deviceId is not kept.
     */
    public void registerByPhone(String phone, String cc, String password, String code, String deviceId,
                                TudcInnerListener.TudcRegisterListener listener) {
        if (!checkCode(phone, cc, code)) {
            listener.onTudcRegisterCodeError(WRONG_CODE, "wrong sms code");
        } else if (findByPhone(phone, cc) != null) {
            listener.onTudcRegisterCodeError(PHONE, "phone number already registered");
        } else {
            Member member = create(phone, cc);
            member.password = password;
            listener.onTudcRegisterSuccess(openSession(member), phone, newId());
        }
    }

    public void resetPassWordByPhone(String phone, String cc, String password, String code,
                                     TudcInnerListener.TudcPasswordResetListener listener) {
        Member member = findByPhone(phone, cc);
        if (member == null) {
            listener.onPasswordResetError(PHONE, "phone number not registered");
        } else if (!checkCode(phone, cc, code)) {
            listener.onPasswordResetError(WRONG_CODE, "wrong sms code");
        } else {
            member.password = password;
            listener.onPasswordResetCompleled();
        }
    }

    public void loginByPhoneAndPassword(String phone, String cc, String password,
                                        TudcInnerListener.TudcLoginListener listener) {
        login(findByPhone(phone, cc), password, listener);
    }

    public void loginByEmailAndPassword(String email, String password, TudcInnerListener.TudcLoginListener listener) {
        login(find(member -> email.equalsIgnoreCase(member.profile.email)), password, listener);
    }

    public void loginByUsernameAndPassword(String name, String password, TudcInnerListener.TudcLoginListener listener) {
        login(find(member -> name.equals(member.profile.name)), password, listener);
    }

    /**
     * Verifies the phone by its SMS code, binds the provider account in the request to the
     * phone's account (creating one without a password when the phone is new; a Google address
     * becomes its email when it has none) and opens its session.
     */
    public void ThirdPardloginVerifyPhoneBySmscode(TUDCLoginParam param, TudcInnerListener.TudcLoginListener listener) {
        if (!checkCode(param.phone, param.cc, param.sms_code)) {
            listener.onTudcLoginError(WRONG_CODE, "wrong sms code");
            return;
        }
        Member member = findOrCreate(param.phone, param.cc);
        if (member.profile.email == null) {
            member.profile.email = param.email;
        }
        thirdAccounts.put(BIND_TYPES[param.third_loginType] + ":" + param.open_id, member);
        answer(member, listener);
    }

    /**
     * Verifies the phone by its SMS code and binds the last unregistered sign-in of the bind
     * type's provider to the phone's account (created when the phone is new), then opens its
     * session. Answers with the open id, a ticket and the phone.
     */
    public void thirdAccountbindPhoneToTUDC(TudcBindParam param, TudcInnerListener.OnThirdAccountBindToPhoneListener listener) {
        String openId = unbound.get(param.bind_type);
        if (openId == null) {
            listener.onThirdAccountBindToPhoneError(THIRD_NOT_REGISTERED, "no provider account to bind");
        } else if (!checkCode(param.phone, param.cc, param.code)) {
            listener.onThirdAccountBindToPhoneError(WRONG_CODE, "wrong sms code");
        } else {
            Member member = findOrCreate(param.phone, param.cc);
            thirdAccounts.put(param.bind_type + ":" + openId, member);
            unbound.remove(param.bind_type);
            listener.onThirdAccountBindToPhoneSuccess(String.valueOf(member.openId), openSession(member), param.phone);
        }
    }

    /**
     * Ticket-to-token exchange: trades a ticket from a login or registration (each ticket works
     * once) for its account's open id and a fresh token. An unknown or used ticket fails with
     * 110004.
     */
    public void getTokenByTicket(String ticket, TudcInnerListener.GetTokenByTicketListener listener) {
        Member member = tickets.remove(ticket);
        if (member == null) {
            listener.onGetTokenError(BAD_TICKET, "invalid ticket");
        } else {
            listener.onGetTokenSuccess(member.openId, newId());
        }
    }

    /** Ends the session, if any. */
    public void logOut(TudcInnerListener.OnLogoutTudcListener listener) {
        session = null;
        listener.onLogoutSuccess();
    }

    public void getProfile(String openId, TudcInnerListener.GetProfileListener listener) {
        Member member = findById(openId);
        if (member == null) {
            listener.onGetProfileError(NO_ACCOUNT, "account not found");
        } else {
            listener.onGetProfileSuccess(member.profile);
        }
    }

    /**
     * Writes the fields present in the JSON (nickname, sex, avatar, birthdate, country, state,
     * city, email) to the account; the others keep their values.
     */
    public void updateProfile(String openId, String json, TudcInnerListener.UpdateProfileListener listener) {
        Member member = findById(openId);
        if (member == null) {
            listener.onUpdateProfileError(NO_ACCOUNT, "account not found");
            return;
        }
        try {
            JSONObject changes = new JSONObject(json);
            TUDCUserProfiles profile = member.profile;
            profile.nickname = changes.optString("nickname", profile.nickname);
            profile.sex = changes.optString("sex", profile.sex);
            profile.avatar = changes.optString("avatar", profile.avatar);
            profile.birthdate = changes.optString("birthdate", profile.birthdate);
            profile.country = changes.optString("country", profile.country);
            profile.state = changes.optString("state", profile.state);
            profile.city = changes.optString("city", profile.city);
            profile.cc = changes.optString("cc", profile.cc);
            member.profile.email = changes.optString("email", member.profile.email);
            listener.onUpdateProfileSuccess();
        } catch (JSONException e) {
            listener.onUpdateProfileError(BAD_REQUEST, e.getMessage());
        }
    }

    /** Checks oldPassword against the session's account. */
    public void passwordVerifyForResetPassword(String oldPassword, TudcInnerListener.TudcPasswordVerifyListener listener) {
        if (session == null) {
            listener.onPasswordVerifyError(NO_SESSION, "not logged in");
        } else if (!oldPassword.equals(session.password)) {
            listener.onPasswordVerifyError(WRONG_PASSWORD, "wrong password");
        } else {
            listener.onPasswordVerifySuccess();
        }
    }

    /** Sets the session's account's password when oldPassword is its current one. */
    public void modifyPassword(String oldPassword, String newPassword, TudcInnerListener.TudcPasswordModifyListener listener) {
        if (session == null) {
            listener.onPasswordModifyError(NO_SESSION, "not logged in");
        } else if (!oldPassword.equals(session.password)) {
            listener.onPasswordModifyError(WRONG_PASSWORD, "wrong password");
        } else {
            session.password = newPassword;
            listener.onPasswordModifySuccess();
        }
    }

    /** "Uploads" the file at path (needs a session): answers with the file's uri. */
    public void upLoadProfilePicture(String name, String path, int width, int height,
                                     TudcInnerListener.OnFileUpLoadListener listener) {
        File file = new File(path);
        if (session == null) {
            listener.onFileUpLoadError(NO_SESSION, "not logged in");
        } else if (!file.isFile()) {
            listener.onFileUpLoadError(BAD_REQUEST, "no file " + path);
        } else {
            listener.onProgress(name, (int) file.length());
            listener.onFileUpLoadCompleled(Uri.fromFile(file).toString());
        }
    }

    /** The code of a miss: 110002 the first time, 110008 once the account waits for a phone. */
    int missCode(int type, String openId) {
        return openId.equals(unbound.get(BIND_TYPES[type])) ? THIRD_NEEDS_PHONE : THIRD_NOT_REGISTERED;
    }

    /**
     * The account bound to a provider account, or null; a miss is remembered so that
     * thirdAccountbindPhoneToTUDC can bind it.
     */
    Member findThird(int type, String openId) {
        Member member = thirdAccounts.get(BIND_TYPES[type] + ":" + openId);
        if (member == null) {
            unbound.put(BIND_TYPES[type], openId);
        }
        return member;
    }

    /** Opens the account's session; returns a ticket for it. */
    String openSession(Member member) {
        session = member;
        String ticket = newId();
        tickets.put(ticket, member);
        return ticket;
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    private void login(Member member, String password, TudcInnerListener.TudcLoginListener listener) {
        if (member == null) {
            listener.onTudcLoginError(NO_ACCOUNT, "account not found");
        } else if (!password.equals(member.password)) {
            listener.onTudcLoginError(WRONG_PASSWORD, "wrong password");
        } else {
            answer(member, listener);
        }
    }

    private void answer(Member member, TudcInnerListener.TudcLoginListener listener) {
        listener.onTudcLoginSuccess(openSession(member), newId(), String.valueOf(member.openId));
    }

    private void sendCode(String phone, String cc, TudcInnerListener.GetTudcSMSCodeListener listener) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(number(phone, cc), code);
        Log.i("TudcSdk", "sms code for " + number(phone, cc) + ": " + code);
        listener.onGetTudcSMSCodeSuccess();
    }

    /** True when code is the last one sent to the number; a matching code is used up. */
    private boolean checkCode(String phone, String cc, String code) {
        boolean ok = code != null && code.trim().equals(smsCodes.get(number(phone, cc)));
        if (ok) {
            smsCodes.remove(number(phone, cc));
        }
        return ok;
    }

    private static String number(String phone, String cc) {
        return (cc + phone).replace(" ", "");
    }

    /** The first account that passes the test, or null. */
    private Member find(Predicate<Member> test) {
        for (Member member : members) {
            if (test.test(member)) {
                return member;
            }
        }
        return null;
    }

    private Member findByPhone(String phone, String cc) {
        return find(member -> number(member.profile.phone, member.profile.cc).equals(number(phone, cc)));
    }

    private Member findById(String openId) {
        return find(member -> String.valueOf(member.openId).equals(openId));
    }

    private Member findOrCreate(String phone, String cc) {
        Member member = findByPhone(phone, cc);
        return member != null ? member : create(phone, cc);
    }

    private Member create(String phone, String cc) {
        Member member = new Member(nextOpenId++);
        member.profile.name = "user" + member.openId;
        member.profile.phone = phone.trim();
        member.profile.cc = cc;
        members.add(member);
        return member;
    }
}
