/*
 * Shared tracking constants; base_url alone is mutable, written by ReYunTracking.init and checked
 * before each report.
 */
package com.velvibex.thirdstats.config;

public class StatsConfigs {

    public final static String RE_YUN_PLAT_CODE = "1";
    /**
     * Joins platform code and channel id, so channel "jrtt" gives the ad_id "1-jrtt".
     */
    public final static String PLAT_CHANNEL_SPLIT_CODE = "-";
    public final static String RE_YUN_PAY_CURRENCY_TYPE = "CNY";
    public static String base_url = "";
    public static final String OUR_CHANNEL_ID_JRTT = "jrtt";
}
