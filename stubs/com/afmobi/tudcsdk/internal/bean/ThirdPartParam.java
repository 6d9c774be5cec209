// Stand-in for the account server's SDK: what a provider sign-in gave, carried to registration.
package com.afmobi.tudcsdk.internal.bean;

import java.io.Serializable;

public class ThirdPartParam implements Serializable {
    /** 1 Facebook, 2 Google, 3 Twitter. */
    public int type;
    public String gmail;
    public String open_id;
    public String token;
    public String token_secret;
    public String api_key;
    public String api_secret;
}
