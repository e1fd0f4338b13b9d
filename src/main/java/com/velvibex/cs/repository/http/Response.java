/*
 * Gson fills the private fields by reflection, so there are no setters. A reply without code
 * leaves it 0, which isSuccess counts as success.
 */
package com.velvibex.cs.repository.http;

/**
 * Envelope of every server answer: {"code":int,"msg":string,"data":...}. Success is code 0.
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
