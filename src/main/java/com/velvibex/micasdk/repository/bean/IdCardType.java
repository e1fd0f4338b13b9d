/*
 * Gson model for one ID document type. id, name and status bind by field name, while isOverseas
 * binds to the JSON key is_overseas. The constructor builds entries without JSON, and only id is
 * readable through a getter.
 */
package com.velvibex.micasdk.repository.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证的证件类型，对应 account/id_types_list 返回数组中的一项
 */
public class IdCardType {
    private int id;
    /**
     * 证件所属地区
     */
    private String name;
    /**
     * 状态，"0" 为可用
     */
    private String status;
    /**
     * 是否境外证件，"0" 为大陆及港澳台身份证，"1" 为其他证件
     */
    @SerializedName(value = "is_overseas")
    private String isOverseas;

    public IdCardType(int id, String name, String status, String isOverseas) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.isOverseas = isOverseas;
    }

    public int getId() {
        return id;
    }
}
