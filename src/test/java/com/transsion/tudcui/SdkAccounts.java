package com.transsion.tudcui;

import static org.junit.Assert.assertTrue;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Consumer;

/** Test support: accounts signed up on the account server through its SDK's own calls. */
public final class SdkAccounts {
    private SdkAccounts() {
    }

    /** A listener of the type whose success method hands its arguments to onSuccess (when set). */
    @SuppressWarnings("unchecked")
    public static <T> T listener(Class<T> type, Consumer<Object[]> onSuccess) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (onSuccess != null && m.getName().contains("Success")) onSuccess.accept(args);
            return null;
        });
    }

    public static <T> T quiet(Class<T> type) {
        return listener(type, null);
    }

    /** The last SMS code the SDK logged, checked to be for the number. */
    public static String smsCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TudcSdk");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.contains(phone + ": "));
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** Signs the phone up under the dialling code; returns the registration's ticket. */
    public static String signUp(String phone, String cc, String password) {
        TUDCSdkInnerManager sdk = TUDCSdkInnerManager.getManager();
        sdk.getSmscodeForRegister(phone, cc, quiet(TudcInnerListener.GetTudcSMSCodeListener.class));
        String[] ticket = new String[1];
        sdk.registerByPhone(phone, cc, password, smsCode(phone), "device",
                listener(TudcInnerListener.TudcRegisterListener.class, args -> ticket[0] = (String) args[0]));
        return ticket[0];
    }
}
