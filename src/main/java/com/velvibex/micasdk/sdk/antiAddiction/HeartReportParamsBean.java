/*
 * Holds the heartbeat request fields. Gson serializes them under their exact Java names as JSON
 * keys, so renaming a field changes both the request body and the signed key set. The client fills
 * every field, signs a tree built from them, then removes device_id from the body.
 */
package com.velvibex.micasdk.sdk.antiAddiction;

/**
 * 防沉迷：
 *
 * 心跳上报参数。
 */
public class HeartReportParamsBean {
    /**
     * Signed only for guests and never sent in the body.
     */
    private String device_id; //设备ID
    /**
     * Left out of the signed set for guests and when empty; Gson also leaves a null value out of
     * its output.
     */
    private String pi; //用户的pi
    private String event; //心跳事件名称 heartbeat

    /**
     * Excluded from the tree it is computed over, then set and sent.
     */
    private String sign; //签名，排序后组合的MD5
    private String openid; //用户id

    /**
     * sortMD5 treats exactly 1 as a guest; any other value takes the non-guest path.
     */
    private int is_guest; //是否是游客
    /**
     * In seconds; the poll sends 60.
     */
    private int interval; //防沉迷心跳间隔

    private int game_channel_id; //游戏渠道id
    private int is_adult; //是否成年

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getIs_guest() {
        return is_guest;
    }

    public void setIs_guest(int is_guest) {
        this.is_guest = is_guest;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getGame_channel_id() {
        return game_channel_id;
    }

    public void setGame_channel_id(int game_channel_id) {
        this.game_channel_id = game_channel_id;
    }

    public int getIs_adult() {
        return is_adult;
    }

    public void setIs_adult(int is_adult) {
        this.is_adult = is_adult;
    }

    /**
     * Lists every field, including pi and sign. Gson builds the JSON body from the fields, not
     * from this text.
     */
    @Override
    public String toString() {
        return "HeartReportParamsBean{" +
                "device_id='" + device_id + '\'' +
                ", pi='" + pi + '\'' +
                ", event='" + event + '\'' +
                ", sign='" + sign + '\'' +
                ", openid='" + openid + '\'' +
                ", is_guest=" + is_guest +
                ", interval=" + interval +
                ", game_channel_id=" + game_channel_id +
                ", is_adult=" + is_adult +
                '}';
    }
}
