// Stand-in for the account server's SDK: a phone-verified login with a provider account.
package com.afmobi.tudcsdk.midcore.param;

public class TUDCLoginParam {
    public String phone;
    public String email;
    public String sms_code;
    public String token;
    public String token_secret;
    public String open_id;
    public String api_key;
    public String api_secret;
    public String cc;
    /** The provider, as in ThirdPartParam.type. */
    public int third_loginType;

    /** loginType is 5 (third-party login), the only kind this request carries. */
    public TUDCLoginParam(int loginType, String phone, String email, String smsCode, String token,
                          String tokenSecret, String openId, String apiKey, String apiSecret, String cc) {
        this.phone = phone;
        this.email = email;
        this.sms_code = smsCode;
        this.token = token;
        this.token_secret = tokenSecret;
        this.open_id = openId;
        this.api_key = apiKey;
        this.api_secret = apiSecret;
        this.cc = cc;
    }
}
