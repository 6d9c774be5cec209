/*
 * Holds one account profile as eleven plain fields, ten strings and the long openid, each with a
 * getter and setter. Instances come from the empty constructor, from another Profile, or from an
 * InternalProfile received over the service boundary. ChangeProfile.clone reads the same getters
 * but leaves out phone and email. InternalProfile(Profile) and Profile(InternalProfile) copy the
 * same eleven fields, so a profile sent across and rebuilt holds the values it started with.
 */
package com.transsion.tudcui.bean;

import com.transsion.tudcui.ext.InternalProfile;

/**
 * The account's profile. Account keeps it as JSON, so the field names are the stored keys.
 */
public class Profile {
    private String nickname;
    private String sex;
    private String avatar;
    private String birthdate;
    private String country;
    private String state;
    private String city;
    private String phone;
    private String cc;
    private String email;
    private long openid;

    /**
     * All strings start as null and openid as 0 until the setters fill them in.
     */
    public Profile() {
    }

    /**
     * Copies every field one by one. Strings cannot change, so later setter calls on either
     * profile replace only that profile's reference and never affect the other.
     */
    public Profile(Profile other) {
        nickname = other.nickname;
        sex = other.sex;
        avatar = other.avatar;
        birthdate = other.birthdate;
        country = other.country;
        state = other.state;
        city = other.city;
        phone = other.phone;
        cc = other.cc;
        email = other.email;
        openid = other.openid;
    }

    /**
     * Rebuilds a profile received from the remote service.
     */
    public Profile(InternalProfile other) {
        // Reads the fields through the parcelled snapshot's getters, in the same order in which
        // InternalProfile(Profile) filled them.
        nickname = other.getNickname();
        sex = other.getSex();
        avatar = other.getAvatar();
        birthdate = other.getBirthdate();
        country = other.getCountry();
        state = other.getState();
        city = other.getCity();
        phone = other.getPhone();
        cc = other.getCc();
        email = other.getEmail();
        openid = other.getOpenid();
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Openid is a primitive long, so an unset profile reports 0 rather than null.
     */
    public long getOpenid() {
        return openid;
    }

    public void setOpenid(long openid) {
        this.openid = openid;
    }
}
