// Stand-in for the account server's SDK: a request to bind the last provider sign-in to a phone.
package com.afmobi.tudcsdk.internal.bean;

public class TudcBindParam {
    public final String phone;
    public final String code;
    public final String cc;
    /** 1002 Google, 1003 Facebook, 1004 Twitter. */
    public final int bind_type;

    public TudcBindParam(String phone, String code, String cc, int bindType) {
        this.phone = phone;
        this.code = code;
        this.cc = cc;
        this.bind_type = bindType;
    }
}
