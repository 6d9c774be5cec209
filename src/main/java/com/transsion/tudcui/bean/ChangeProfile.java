package com.transsion.tudcui.bean;

/**
 * The profile fields an update sends to the server, as JSON. Phone and e-mail are account
 * identifiers and are not changed this way.
 */
public class ChangeProfile {
    private String nickname;
    private String sex;
    private String avatar;
    private String birthdate;
    private String country;
    private String state;
    private String city;
    private String cc;
    private long openid;

    public void clone(Profile profile) {
        nickname = profile.getNickname();
        sex = profile.getSex();
        avatar = profile.getAvatar();
        birthdate = profile.getBirthdate();
        country = profile.getCountry();
        state = profile.getState();
        city = profile.getCity();
        cc = profile.getCc();
        openid = profile.getOpenid();
    }
}
