// Stand-in for the phone account SDK: the phone's own account, as UserAccountStore keeps it.
package com.rlk.misdk.account;

public class UserInfo {

    private long uid;
    private String name;
    private String headPortraitUrl;
    /** The birth date, as the profile's birthdate string. */
    private String age;
    /** 1 is female, anything else male. */
    private int gender;
    private String country;
    private String region;
    private String phoneCountryCode;

    public long getUid() {
        return uid;
    }

    /** Set by whoever creates the phone's account (the host or a test). */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadPortraitUrl() {
        return headPortraitUrl;
    }

    public void setHeadPortraitUrl(String headPortraitUrl) {
        this.headPortraitUrl = headPortraitUrl;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }
}
