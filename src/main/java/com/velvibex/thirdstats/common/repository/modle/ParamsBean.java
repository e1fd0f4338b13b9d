/*
 * Mutable body filled through setters and serialised by Gson. Because no field carries
 * SerializedName, the Java field names themselves, snake_case included, are the wire keys.
 * Renaming a field therefore changes the request, and so does adding one. Only ad_device, oaid,
 * openid and create_time have getters, so those are the values other code can read back from a
 * filled bean.
 */
package com.velvibex.thirdstats.common.repository.modle;

/**
 * Body of the tracking reports (tracking/sdk_active, sdk_register, sdk_login, sdk_pay): Gson writes
 * the fields under their own names. The pay fields (order_id, amount, currency_type, payment_type)
 * are removed from the other reports by the client.
 */
public class ParamsBean {
    /**
     * The identifier fields are strings and start as null until a setter runs. Gson then decides
     * whether a null key appears at all.
     */
    private String ad_device;
    private String ad_id;
    private String androidid;
    private String imei1;
    private String imei2;
    private String oaid;
    private String idfa;
    private String ip;
    /**
     * The int and long fields start at 0 and can never be null. An unset os, channel id, time or
     * amount is therefore sent as the number 0, not left out.
     */
    private int os;
    private int game_channel_id;
    private String device_type;
    private String ipv6;
    private String mac;
    private String openid;
    private long create_time;
    /**
     * The last four fields belong only to the pay report.
     */
    private String order_id;
    private long amount;
    private String currency_type;
    private String payment_type;

    public void setAd_device(String ad_device) { this.ad_device = ad_device; }
    public void setAd_id(String ad_id) { this.ad_id = ad_id; }
    public void setAndroidid(String androidid) { this.androidid = androidid; }
    public void setImei1(String imei1) { this.imei1 = imei1; }
    public void setImei2(String imei2) { this.imei2 = imei2; }
    public void setOaid(String oaid) { this.oaid = oaid; }
    public void setIdfa(String idfa) { this.idfa = idfa; }
    public void setIp(String ip) { this.ip = ip; }
    public void setOs(int os) { this.os = os; }
    public void setGame_channel_id(int game_channel_id) { this.game_channel_id = game_channel_id; }
    public void setDevice_type(String device_type) { this.device_type = device_type; }
    public void setIpv6(String ipv6) { this.ipv6 = ipv6; }
    public void setMac(String mac) { this.mac = mac; }
    public void setOpenid(String openid) { this.openid = openid; }
    public void setCreate_time(long create_time) { this.create_time = create_time; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public void setAmount(long amount) { this.amount = amount; }
    public void setCurrency_type(String currency_type) { this.currency_type = currency_type; }
    public void setPayment_type(String payment_type) { this.payment_type = payment_type; }

    public String getAd_device() { return ad_device; }
    public String getOaid() { return oaid; }
    public String getOpenid() { return openid; }
    public long getCreate_time() { return create_time; }

    @Override
    public String toString() {
        // Prints every field, including device identifiers and the pay fields, whether or not they
        // are set.
        return "ParamsBean{ad_device='" + ad_device + "', ad_id='" + ad_id + "', androidid='" + androidid
                + "', imei1='" + imei1 + "', imei2='" + imei2 + "', oaid='" + oaid + "', idfa='" + idfa
                + "', ip='" + ip + "', os=" + os + ", game_channel_id=" + game_channel_id
                + ", device_type='" + device_type + "', ipv6='" + ipv6 + "', mac='" + mac
                + "', openid='" + openid + "', create_time=" + create_time + ", order_id='" + order_id
                + "', amount=" + amount + ", currency_type='" + currency_type
                + "', payment_type='" + payment_type + "'}";
    }
}
