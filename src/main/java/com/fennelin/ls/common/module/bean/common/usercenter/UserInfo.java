/*
 * Holds a user's profile, either parsed from a server answer along with the envelope or built
 * locally from a topic or reply. hasVal and hasAllVal test how complete it is, updateAllField
 * copies one profile into another, and equals and hashCode compare users by their profile.
 */
package com.fennelin.ls.common.module.bean.common.usercenter;

import android.text.TextUtils;

import com.fennelin.ls.common.module.bean.CommonResponse;

/**
 * A user's profile. As an answer of its own it carries the envelope too.
 */
public class UserInfo extends CommonResponse {

    public enum Gender {
        /**
         * val is the code kept in the int gender field.
         */
        Unkoown(0), Male(1), Female(2);

        public final int val;

        Gender(int val) {
            this.val = val;
        }
    }

    public String udid;
    public long userId;
    public String userName;
    public String userIcon;
    public int gender;
    public String city;
    public String birthday;
    public String horoscope;
    public String bloodType;
    public String introduction;
    public String interested;
    public int topicNum;

    public UserInfo() {
    }

    /**
     * The shorter constructor leaves icon, gender and the details empty; the longer one chains
     * through it.
     */
    public UserInfo(long userId, String udid, String userName) {
        this.userId = userId;
        this.udid = udid;
        this.userName = userName;
    }

    public UserInfo(long userId, String udid, String userName, String userIcon, int gender) {
        this(userId, udid, userName);
        this.userIcon = userIcon;
        this.gender = gender;
    }

    /**
     * Whether a name is set.
     */
    public boolean hasVal() {
        return !TextUtils.isEmpty(userName);
    }

    /**
     * Whether the details past the name are here too.
     */
    public boolean hasAllVal() {
        // city is not checked, so a profile without one still counts as complete.
        return hasVal() && !TextUtils.isEmpty(birthday) && !TextUtils.isEmpty(horoscope)
                && !TextUtils.isEmpty(bloodType) && !TextUtils.isEmpty(introduction)
                && !TextUtils.isEmpty(interested);
    }

    /**
     * Copies every profile field of info into this object; a null info changes nothing.
     */
    public void updateAllField(UserInfo info) {
        // Copying onto itself is skipped; the envelope fields status, msg and hasMore are never
        // copied.
        if (info == null || info == this) {
            return;
        }
        udid = info.udid;
        userId = info.userId;
        userName = info.userName;
        userIcon = info.userIcon;
        gender = info.gender;
        city = info.city;
        birthday = info.birthday;
        horoscope = info.horoscope;
        bloodType = info.bloodType;
        introduction = info.introduction;
        interested = info.interested;
        topicNum = info.topicNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserInfo)) {
            return false;
        }
        UserInfo u = (UserInfo) o;
        // topicNum and the envelope fields take no part; TextUtils.equals counts two nulls as
        // equal.
        return userId == u.userId && gender == u.gender && TextUtils.equals(udid, u.udid)
                && TextUtils.equals(userName, u.userName) && TextUtils.equals(userIcon, u.userIcon)
                && TextUtils.equals(city, u.city) && TextUtils.equals(birthday, u.birthday)
                && TextUtils.equals(horoscope, u.horoscope) && TextUtils.equals(bloodType, u.bloodType)
                && TextUtils.equals(introduction, u.introduction) && TextUtils.equals(interested, u.interested);
    }

    @Override
    public int hashCode() {
        // Equal users always share userId, so hashing on it alone stays consistent with equals;
        // the cast keeps only the low 32 bits.
        return (int) userId;
    }
}
