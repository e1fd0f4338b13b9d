/*
 * Models a signed-in account. Gson fills the annotated server fields: token, age, the real-name,
 * guest, activation and adult flags, freeze and delete times, ids and phone. Email, password hash,
 * openId and last login time carry no key annotation. refreshLocalUser and
 * refreshLocalUserAfterRealNameSuccess merge a newer server copy into this object, and each
 * setToken call re-derives openId from the token's first segment. The phone number lives in two
 * fields under two JSON keys, which getPhoneNum brings into step on every read.
 */
package com.velvibex.micasdk.repository.bean;

import android.content.DialogInterface;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.micasdk.R;

public class User {
    @SerializedName(value = "access_token")
    private String token;
    @SerializedName(value = "age")
    private int age;
    @SerializedName(value = "is_real")
    private int isReal;
    @SerializedName(value = "is_guest")
    private int isGuest;
    // 账号激活状态
    @SerializedName(value = "is_activation")
    private int isActivation;
    // 是否成年
    @SerializedName(value = "is_adult")
    private int isAdult;
    @SerializedName(value = "unfreeze_time")
    private long unfreezeTime;
    @SerializedName(value = "pi")
    private String pi;
    /**用户id*/
    @SerializedName(value = "uid")
    private long gameUserId;
    @SerializedName(value = "delete_time")
    private long deleteTime;
    @SerializedName(value = "cancel_token")
    private String cancelToken;
    @SerializedName(value = "is_need_set_passwd")
    private boolean isNeedSetPasswd;
    @SerializedName(value = "uc_account_token")
    private String ucAccountToken; // uc账号注册获取的token

    /**
     * These two fields store the same number: "phone_number" from the server and "phoneNum".
     * getPhoneNum and setPhoneNum keep them equal.
     */
    @SerializedName(value = "phone_number")
    private String phoneNumServerV2 = "";
    @SerializedName(value = "phoneNum")
    private String phoneNumLocalV1 = "";
    // 上次登录时间
    private long lastLoginTime = System.currentTimeMillis();

    /**
     * Empty by default, so a user counts as an email user only after setEmail gives a non-empty
     * address.
     */
    private String email = "";
    private String md5Pw = "";
    /**
     * 用户唯一标识 GUID
     */
    private String openId = "";

    /**
     * Merges a fresh server copy. Token and pi are replaced only when the new value is non-empty,
     * so a reply without them keeps the stored ones. Age, the flags, unfreeze time and user id are
     * always overwritten, even with 0. A new token also refreshes openId, and lastLoginTime
     * becomes the current time.
     */
    public void refreshLocalUser(User userNew) {
        if (userNew == null) {
            return;
        }
        if (StringU.isNotNullOrEmpty(userNew.getToken())) {
            this.token = userNew.getToken();
            //获取本地OPENID
            setOpenIdByToken();
        }
        this.age = userNew.getAge();
        this.isReal = userNew.getIsReal();
        this.isGuest = userNew.getIsGuest();
        this.isActivation = userNew.getIsActivation();
        this.isAdult = userNew.getIsAdult();
        this.unfreezeTime = userNew.getUnfreezeTime();
        if (StringU.isNotNullOrEmpty(userNew.getPi())) {
            this.pi = userNew.getPi();
        }
        this.gameUserId = userNew.getGameUserId();
        this.lastLoginTime = System.currentTimeMillis();
    }

    /**
     * After real-name verification succeeds, isReal is forced to 1 whatever userNew says. Only
     * age, the adult flag and a non-empty pi are taken from it; token and ids stay as they are.
     */
    public void refreshLocalUserAfterRealNameSuccess(User userNew) {
        if (userNew == null) {
            return;
        }
        this.isReal = 1;
        this.age = userNew.getAge();
        this.isAdult = userNew.getIsAdult();
        if (StringU.isNotNullOrEmpty(userNew.getPi())) {
            this.pi = userNew.getPi();
        }
        this.lastLoginTime = System.currentTimeMillis();
    }

    /**
     * A phone number takes precedence over an email, and with neither the account is the empty
     * string.
     */
    public String getAccount() {
        if (this.isPhoneUser()) return this.getPhoneNum();
        else if (this.isEmailUser()) return this.getEmail();
        else return "";
    }

    /**
     *   获取手机号，同时同步两个手机号存储字段
     */
    public String getPhoneNum() {
        // With phoneNumLocalV1 "A" and phoneNumServerV2 "B", this step copies "A" over, so a
        // non-empty local value always wins. With local "" and server "B", the step is skipped.
        if (StringU.isNullOrEmpty(phoneNumServerV2)
                || StringU.isNotNullOrEmpty(phoneNumLocalV1)) {
            phoneNumServerV2 = phoneNumLocalV1;
        }
        // With local "" and server "B", local becomes "B". After both steps the two fields hold
        // the same value, so reading the number also writes both fields.
        if (StringU.isNullOrEmpty(phoneNumLocalV1)
                || StringU.isNotNullOrEmpty(phoneNumServerV2)) {
            phoneNumLocalV1 = phoneNumServerV2;
        }
        return phoneNumLocalV1;//返回用户的手机号码，没有手机号码用户返回值为空串。
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNumLocalV1 = phoneNum;
        this.phoneNumServerV2 = phoneNum;
    }

    /**
     *  是否未满8岁
     */
    public boolean isNonageBelow8() {
        // Age stays 0 when the server sends none, and 0 counts as below 8.
        return age < 8;
    }

    public boolean isNonageOver8Below18() {
        return age >= 8 && age < 18;
    }

    public boolean isEmailUser() { // 通过是否是邮箱来判断邮箱用户
        return StringU.isNotNullOrEmpty(this.email);
    }

    public boolean isPhoneUser() { // 通过是否是手机号来判断手机号用户
        // Goes through getPhoneNum, so a number stored under either key counts, and both fields
        // get synced.
        return StringU.isNotNullOrEmpty(this.getPhoneNum());
    }

    /**
     * Shows nothing when unfreezeTime is 0 or negative. Otherwise the value is formatted as
     * seconds into a date and time, placed into the mts_unfreeze_notice string and shown for 6000
     * ms. cancelListener is then attached to whatever show returns.
     */
    public void unfreezeDialog(MsgDialog msgDialog, DialogInterface.OnCancelListener cancelListener) {
        // 未解禁用户会提示当前解封的时间
        if (this.unfreezeTime > 0) {
            msgDialog.setDurationMillis(6000L).show(
                    String.format(
                            msgDialog.getContext().getString(R.string.mts_unfreeze_notice),
                            TimeU.secondsToString("yyyy年MM月dd日 HH:mm", this.unfreezeTime)))
                    .setOnCancelListener(cancelListener);
        }
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Setting a token also re-derives openId; a token that cannot be parsed leaves the old openId
     * in place.
     */
    public void setToken(String token) {
        this.token = token;
        //存储本地OPENID
        this.setOpenIdByToken();
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isReal() {
        // Only the int value 1 counts as true, and 0, 2 or any other value reads as false;
        // isActivation and isAdult follow the same rule.
        return this.isReal == 1;
    }

    public void setIsReal(int isReal) {
        this.isReal = isReal;
    }

    public boolean isActivation() {
        return this.isActivation == 1;
    }

    public void setIsActivation(int isActivation) {
        this.isActivation = isActivation;
    }

    public boolean isAdult() {
        return this.isAdult == 1;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    public int getIsReal() {
        return this.isReal;
    }

    public int getIsGuest() {
        return this.isGuest;
    }

    public int getIsActivation() {
        return this.isActivation;
    }

    public int getIsAdult() {
        return this.isAdult;
    }

    public long getUnfreezeTime() {
        return this.unfreezeTime;
    }

    public void setUnfreezeTime(long unfreezeTime) {
        this.unfreezeTime = unfreezeTime;
    }

    public String getPi() {
        // Never returns null, since a missing pi reads as an empty string.
        return this.pi == null ? "" : pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMd5Pw() {
        return this.md5Pw;
    }

    public void setMd5Pw(String md5Pw) {
        this.md5Pw = md5Pw;
    }

    // 获取用户的openid
    public String getOpenId() {
        // Derived lazily: an empty openId is filled from the token on first read.
        if (StringU.isNullOrEmpty(this.openId)) {
            this.setOpenIdByToken();
        }
        return this.openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void  setOpenIdByToken() {
        //存储本地OPENID：从token首段的Base64 JSON中读取openid
        if (StringU.isNotNullOrEmpty(this.token)) {
            // Needs at least two dot-separated parts with a non-empty first part. "x.y" qualifies;
            // a token with no dot does not.
            String[] tkItems = this.token.split("\\.");
            if (tkItems.length > 1 && StringU.isNotNullOrEmpty(tkItems[0])) {
                String payload = new String(Base64.decode(tkItems[0], Base64.DEFAULT));
                try {
                    JsonObject jo = JsonParser.parseString(payload).getAsJsonObject();
                    // A payload that is not a JSON object, or that lacks "openid", throws here.
                    // The catch prints the stack trace, and openId keeps its earlier value.
                    this.openId = jo.get("openid").getAsString();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }

    public long getGameUserId() {
        return this.gameUserId;
    }

    public void setGameUserId(long gameUserId) {
        this.gameUserId = gameUserId;
    }

    public long getDeleteTime() {return deleteTime;}

    public void setDeleteTime(long deleteTime) {this.deleteTime = deleteTime;}

    public String getCancelToken() {return cancelToken;}

    public void setCancelToken(String cancelToken) {this.cancelToken = cancelToken;}

    public boolean isNeedSetPasswd() {
        return isNeedSetPasswd;
    }

    public void setNeedSetPasswd(boolean needSetPasswd) {
        isNeedSetPasswd = needSetPasswd;
    }

    public String getUcAccountToken() {
        return ucAccountToken;
    }

    public void setUcAccountToken(String ucAccountToken) {
        this.ucAccountToken = ucAccountToken;
    }

    @Override
    public String toString() {
        // Calls getPhoneNum, so printing a User also syncs its two phone fields. The output
        // includes the token, password hash and phone number.
        return "User{" +
                "token='" + this.token + '\'' +
                ", age=" + this.age +
                ", isReal=" + this.isReal +
                ", isGuest=" + this.isGuest +
                ", isActivation=" + this.isActivation +
                ", isAdult=" + this.isAdult +
                ", unfreezeTime=" + this.unfreezeTime +
                ", pi='" + this.pi + '\'' +
                ", gameUserId=" + this.gameUserId +
                ", deleteTime=" + this.deleteTime +
                ", cancelToken='" + this.cancelToken + '\'' +
                ", isNeedSetPasswd=" + this.isNeedSetPasswd +
                ", ucAccountToken='" + this.ucAccountToken + '\'' +
                ", phoneNum='" + this.getPhoneNum() + '\'' +
                ", phoneNumLocalV1='" + this.phoneNumLocalV1 + '\'' +
                ", lastLoginTime=" + this.lastLoginTime +
                ", email='" + this.email + '\'' +
                ", md5Pw='" + this.md5Pw + '\'' +
                ", openId='" + this.openId + '\'' +
                '}';
    }

}
