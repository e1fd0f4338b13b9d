package com.velvibex.micasdk.repository.http.response;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器统一返回的数据结构 {"code":0,"msg":"","data":{}}，code 为 0 时表示成功
 */
public class Response<T> {
    @SerializedName(value = "code")
    private int code;
    @SerializedName(value = "msg")
    private String msg;
    @SerializedName(value = "data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == ResponseCode.SUCCESS;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
