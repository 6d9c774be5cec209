// Stand-in for the account server's SDK: an account's profile as the server keeps it.
package com.afmobi.tudcsdk.midcore.param;

public class TUDCUserProfiles {
    /** The account's user name (it can log in with it). */
    public String name;
    public String nickname;
    public String sex;
    public String avatar;
    public String birthdate;
    public String country;
    public String state;
    public String city;
    public String phone;
    public String cc;
    /** The account's email (it can log in with it). */
    public String email;
}
