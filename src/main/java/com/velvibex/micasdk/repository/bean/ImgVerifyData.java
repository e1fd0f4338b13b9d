/*
 * Holds the reply of a slider-verification request: two image strings and a gap position read from
 * JSON through Gson, plus the phone number, area code and verification type the request was made
 * for. Callers fill and read it only through the plain getters and setters.
 */
package com.velvibex.micasdk.repository.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 调用滑块验证的返回数据
 */
public class ImgVerifyData {
    /**
     * 缺口
     */
    @SerializedName(value = "graphic")
    private String graphic;
    /**
     * 区块
     */
    @SerializedName(value = "slider")
    private String slider;
    /**
     * 缺口的位置
     */
    @SerializedName(value = "y")
    private int y;
    /**
     * 手机号
     */
    private String phoneNumber;
    /**
     * 手机号的区号
     */
    private String areaCode;
    /**
     * 滑块验证类型
     */
    private int verifyType;

    public String getGraphic() {
        return graphic;
    }

    public void setGraphic(String graphic) {
        this.graphic = graphic;
    }

    public String getSlider() {
        return slider;
    }

    public void setSlider(String slider) {
        this.slider = slider;
    }

    /**
     * Stays 0 when the JSON reply has no "y" key, because it is a primitive int.
     */
    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    @Override
    public String toString() {
        // Prints every field, the phone number and area code included.
        return "ImgVerifyData{" +
                "graphic='" + graphic + '\'' +
                ", slider='" + slider + '\'' +
                ", y=" + y +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", verifyType=" + verifyType +
                '}';
    }
}
