/*
 * Makes a read-only Parcelable snapshot of a Profile so it can cross the service boundary. The
 * public constructor copies the Profile through its getters. writeToParcel writes the fields in a
 * fixed order, and CREATOR rebuilds the snapshot on the other side through the private Parcel
 * constructor, which reads them back in that same order. Because every field is final and there
 * are no setters, a received snapshot cannot be changed.
 */
package com.transsion.tudcui.ext;

import android.os.Parcel;
import android.os.Parcelable;

import com.transsion.tudcui.bean.Profile;

/**
 * The profile as it crosses the service boundary; Profile(InternalProfile) turns it back.
 */
public class InternalProfile implements Parcelable {
    private final String nickname;
    private final String sex;
    private final String avatar;
    private final String birthdate;
    private final String country;
    private final String state;
    private final String city;
    private final String phone;
    private final String cc;
    private final String email;
    private final long openid;

    /**
     * The values are copied when the snapshot is built, so setter calls on the profile afterwards
     * do not reach this snapshot.
     */
    public InternalProfile(Profile profile) {
        nickname = profile.getNickname();
        sex = profile.getSex();
        avatar = profile.getAvatar();
        birthdate = profile.getBirthdate();
        country = profile.getCountry();
        state = profile.getState();
        city = profile.getCity();
        phone = profile.getPhone();
        cc = profile.getCc();
        email = profile.getEmail();
        openid = profile.getOpenid();
    }

    /**
     * A Parcel carries no field names, so these reads must match writeToParcel exactly: ten
     * strings, then one long. Swapping two lines would silently move, for example, sex into
     * nickname, so a new field has to go in at the same place in both methods.
     */
    private InternalProfile(Parcel in) {
        nickname = in.readString();
        sex = in.readString();
        avatar = in.readString();
        birthdate = in.readString();
        country = in.readString();
        state = in.readString();
        city = in.readString();
        phone = in.readString();
        cc = in.readString();
        email = in.readString();
        openid = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so unset profile fields arrive
        // as null.
        dest.writeString(nickname);
        dest.writeString(sex);
        dest.writeString(avatar);
        dest.writeString(birthdate);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(phone);
        dest.writeString(cc);
        dest.writeString(email);
        dest.writeLong(openid);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and a long, with no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static CREATOR field by name when it unparcels the class.
     * createFromParcel rebuilds one snapshot, and newArray only sizes an empty array.
     */
    public static final Creator<InternalProfile> CREATOR = new Creator<InternalProfile>() {
        @Override
        public InternalProfile createFromParcel(Parcel in) {
            return new InternalProfile(in);
        }

        @Override
        public InternalProfile[] newArray(int size) {
            return new InternalProfile[size];
        }
    };

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getCc() {
        return cc;
    }

    public String getEmail() {
        return email;
    }

    public long getOpenid() {
        return openid;
    }
}
