/*
 * Generic envelope that Gson fills from each server reply, with T given by the caller's declared
 * type. isSuccess compares code with ResponseCode.SUCCESS.
 */
package com.velvibex.micasdk.repository.http.response;

/**
 * 服务器统一返回的数据结构 {"code":0,"msg":"","data":{}}，code 为 0 时表示成功
 */
public class Response<T> {
    private int code;
    private String msg;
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
}
