/*
 * In-memory singleton that holds remote configuration for the current process and combines it with
 * values saved through SharedPfConfig. It decides whether to show the announcement, whether the
 * privacy agreement still stands, and whether a minor's pay reminder is muted for today.
 * initRemoteConfigs fills most fields in one call; until then the switches default to 1 and the
 * strings to empty or null. The privacy flag is cached in a field but rechecked against stored
 * preferences and the remote protocol version on each query. Pay-reminder mutes are stored as a
 * JSON array string of per-user records with a timestamp.
 */
package com.velvibex.micasdk.repository.sharedpf;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.micasdk.repository.bean.Nonage8To18PayTodayNotNoticeBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * description： 用于缓存配置信息
 */
public class ConfigsHelper {

    public static final String FILE_SAVED_DEFAULT_MD5 = "-1000";//本地文件不存在时默认md5
    public static final String FILE_READ_DEFAULT_MD5 = "-1111";//读取sp文件中默认的md5

    /**
     * Shared by both pay-reminder methods to convert records to and from JSON.
     */
    public static final Gson gson = new Gson();

    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches it.
     */
    private static class Singleton {
        private static final ConfigsHelper INSTANCE = new ConfigsHelper();
    }

    public static ConfigsHelper getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * These fields live only in memory and start from these defaults in each new process.
     */
    private int realSwitch = 1;//是否需要实名 0,否 1,是
    private long announceUpdateTimeMS;//公告内容版本标识（更新时间，毫秒）
    private String payHelpNotice = "";//充值说明
    private String announce;//公告内容
    private int antiAddictionSwitch = 1;//是否需要防沉迷 0,否 1,是
    private JsonArray gameResJa;//游戏资源
    //图形验证html基础路径
    private String imgVerifyHtmlBaseUrl = "";
    private boolean isHadAgreePrivacyProtocol = false;//是否已同意安全协议
    private String agreePrivacyProtocolVersionFromRemote = "";//同意安全协议的远端版本标识
    private String deleteProtocol = "";//注销账号协议内容
    private String deleteNotice = "";//注销账号通知描述

    private long agreementFileLength;//协议文件的大小
    private String agreementFileMd5;//协议文件的md5

    /**
     * 保存远端配置信息
     */
    public void initRemoteConfigs(
            String announce,
            int realSwitch,
            long announceUpdateTimeS,
            String payHelpNotice,
            int antiAddictionSwitch,
            JsonArray gameResJa,
            String imgVerifyHtmlBaseUrl,
            String agreePrivacyProtocolVersion,
            String deleteProtocol,
            String deleteNotice
    ) {
        this.announce = announce;
        this.realSwitch = realSwitch;
        // Seconds are converted to milliseconds to match the locally saved update time; e.g. 1,600
        // becomes 1,600,000.
        this.announceUpdateTimeMS = announceUpdateTimeS * 1000;
        this.payHelpNotice = payHelpNotice;
        this.antiAddictionSwitch = antiAddictionSwitch;
        this.gameResJa = gameResJa;
        this.imgVerifyHtmlBaseUrl = imgVerifyHtmlBaseUrl;
        this.agreePrivacyProtocolVersionFromRemote = agreePrivacyProtocolVersion;
        this.deleteProtocol = deleteProtocol;
        this.deleteNotice = deleteNotice;
    }

    /**
     * 是否需要展示公告
     */
    public boolean isNeedShowAnnounce(Context context) {
        // True only when the text is non-empty and one of these holds: the stored update time is
        // older than the remote one (e.g. 1,000 vs 2,000 ms), the announcement is not marked read,
        // or TimeU.periodDays finds a positive gap between the last read time and now.
        return StringU.isNotNullOrEmpty(announce) &&
                (SharedPfConfig.getInstance().getAnnounceUpdateTimeLocal(context) < announceUpdateTimeMS
                        || !SharedPfConfig.getInstance().isAnnounceRead(context)
                        || (SharedPfConfig.getInstance().isAnnounceRead(context) && isAnnounceLastReadTimeNotToday(context)));
    }

    /**
     * 设置公告为已阅读
     */
    public void setAnnounceRead(Context context) {
        SharedPfConfig.getInstance().setAnnounceRead(context);
    }

    /**
     * 保存公告版本标识到本地
     */
    public void saveAnnounceUpdateTime(Context context) {
        // Saving the current remote time makes the first clause of isNeedShowAnnounce false until
        // a newer remote time arrives.
        SharedPfConfig.getInstance().setAnnounceUpdateTime(context, announceUpdateTimeMS);
    }

    private boolean isAnnounceLastReadTimeNotToday(Context context) {
        return TimeU.periodDays(SharedPfConfig.getInstance().getAnnounceReadTimeLocal(context),
                System.currentTimeMillis()) > 0;
    }

    public String getAnnounce() {
        return announce;
    }

    public boolean isMustRealName() {
        // Only 1 requires real-name; 0 or any other value turns it off.
        return realSwitch == 1;
    }

    public String getPayHelpNotice() {
        return payHelpNotice;
    }

    /**
     * 改变后本次app生效
     */
    public void setPayHelpNotice(String payHelpNotice) {
        this.payHelpNotice = payHelpNotice;
    }

    public boolean isMustAntiAddiction() {
        // Same rule as isMustRealName: only 1 turns anti-addiction on.
        return antiAddictionSwitch == 1;
    }

    public JsonArray getGameResJa() {
        return gameResJa;
    }

    public void setGameResJa(JsonArray gameResJa) {
        this.gameResJa = gameResJa;
    }

    public String getImgVerifyHtmlBaseUrl() {
        return imgVerifyHtmlBaseUrl;
    }

    public void setImgVerifyHtmlBaseUrl(String imgVerifyHtmlBaseUrl) {
        this.imgVerifyHtmlBaseUrl = imgVerifyHtmlBaseUrl;
    }

    public String getDeleteProtocol() {
        return deleteProtocol;
    }

    public void setDeleteProtocol(String deleteProtocol) {
        this.deleteProtocol = deleteProtocol;
    }

    public String getDeleteNotice() {
        return deleteNotice;
    }

    public void setDeleteNotice(String deleteNotice) {
        this.deleteNotice = deleteNotice;
    }

    /**
     * 设置已同意隐私协议
     */
    public void setHadAgreePrivacyProtocol(Context context) {
        // The stored protocol version is separate, so refreshAgreePrivacyProtocolLocalVersion must
        // also run; otherwise the next isHadAgreePrivacyProtocol sees a version mismatch and
        // clears the agreement again.
        isHadAgreePrivacyProtocol = true;
        SharedPfConfig.getInstance().setHadAgreePrivacyProtocol(context, true);
    }

    /**
     * 是否已同意安全协议
     */
    public boolean isHadAgreePrivacyProtocol(Context context) {
        // A non-empty remote version that differs from the stored one revokes the earlier
        // agreement; e.g. remote 2 with stored 1 clears the flag in memory and in preferences, so
        // this returns false.
        if (StringU.isNotNullOrEmpty(agreePrivacyProtocolVersionFromRemote)) {
            if (!SharedPfConfig.getInstance().getAgreePrivacyProtocolVersion(context).equals(agreePrivacyProtocolVersionFromRemote)) {
                isHadAgreePrivacyProtocol = false;
                SharedPfConfig.getInstance().setHadAgreePrivacyProtocol(context, false);
            }
        }
        // When the cached flag is false, the stored flag is read back, so an agreement saved in an
        // earlier process is picked up here.
        if (!isHadAgreePrivacyProtocol) {
            isHadAgreePrivacyProtocol = SharedPfConfig.getInstance().isHadAgreePrivacyProtocol(context);
        }
        return isHadAgreePrivacyProtocol;
    }

    /**
     * 同意安全协议后更新本地安全协议版本
     */
    public void refreshAgreePrivacyProtocolLocalVersion(Context context) {
        // An empty remote version is not stored, so the local version stays as it was.
        if (StringU.isNotNullOrEmpty(agreePrivacyProtocolVersionFromRemote)) {
            SharedPfConfig.getInstance().setAgreePrivacyProtocolVersion(context, agreePrivacyProtocolVersionFromRemote);
        }
    }

    /**
     * 是否可以获取用户隐私信息
     */
    public boolean isCanGetUserPrivacyInfo(Context context) {
        if (StringU.isNullOrEmpty(agreePrivacyProtocolVersionFromRemote)) {//服务器没有配置安全协议版本则不可以获取用户信息
            return false;
        }
        return isHadAgreePrivacyProtocol(context);
    }


    /**
     * 当年龄在8-18岁之间时，充值提醒今日不再提示时需要保存的方法；按照用户名保存当前时间，多个用户以json数组保存
     */
    public void setNonageOver8PayNoticeTodayNotShow(Context context, String userName) {
        // This user ends with exactly one record. A stored value that is not an array, or is an
        // empty array, is replaced by a new array holding only this record; otherwise the user's
        // old records are removed and the new one is appended.
        if (StringU.isNullOrEmpty(userName)) {
            return;
        }
        Nonage8To18PayTodayNotNoticeBean nonage8To18PayTodayNotNoticeBean = new Nonage8To18PayTodayNotNoticeBean(userName,
                System.currentTimeMillis());
        String nonage8PayNoticeStr = SharedPfConfig.getInstance().getNonageOver8PayNoticeTodayNotShowTime(context);
        // Any exception is printed and the method returns before writing, so the stored value
        // stays unchanged.
        try {
            if (!StringU.isJsonArray(nonage8PayNoticeStr)) {
                JsonArray nonageOver8PayNoticeJa = new JsonArray();
                JsonElement element = gson.toJsonTree(nonage8To18PayTodayNotNoticeBean);
                nonageOver8PayNoticeJa.add(element);
                String json = gson.toJson(nonageOver8PayNoticeJa);
                SharedPfConfig.getInstance().setNonageOver8PayNoticeTodayNotShow(context, json);
                return;
            }
            JsonArray nonageOver8PayNoticeJa = JsonParser.parseString(nonage8PayNoticeStr).getAsJsonArray();
            if (nonageOver8PayNoticeJa.size() == 0) {
                JsonArray nonageOver8PayNoticeJaTemp = new JsonArray();
                JsonElement element = gson.toJsonTree(nonage8To18PayTodayNotNoticeBean);
                nonageOver8PayNoticeJaTemp.add(element);
                String json = gson.toJson(nonageOver8PayNoticeJaTemp);
                SharedPfConfig.getInstance().setNonageOver8PayNoticeTodayNotShow(context, json);
                return;
            }
            // Entries that are not JSON objects or that decode to null are dropped during the
            // scan, so each write also cleans the array; e.g. [a@t1, b@t2] saved for a becomes
            // [b@t2, a@now].
            Iterator<JsonElement> iterator = nonageOver8PayNoticeJa.iterator();
            while (iterator.hasNext()) {
                JsonElement nextJe = iterator.next();
                if (!StringU.isJsonObject(nextJe)) {
                    iterator.remove();
                    continue;
                }
                JsonObject jsonObject = nextJe.getAsJsonObject();
                Nonage8To18PayTodayNotNoticeBean nonageData = gson.fromJson(jsonObject, Nonage8To18PayTodayNotNoticeBean.class);
                if (nonageData == null) {
                    iterator.remove();
                    continue;
                }
                if (nonage8To18PayTodayNotNoticeBean.getUserName().equals(nonageData.getUserName())) {
                    iterator.remove();
                }
            }
            JsonElement element = gson.toJsonTree(nonage8To18PayTodayNotNoticeBean);
            nonageOver8PayNoticeJa.add(element.getAsJsonObject());
            String json = gson.toJson(nonageOver8PayNoticeJa);
            SharedPfConfig.getInstance().setNonageOver8PayNoticeTodayNotShow(context, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当今天不再提醒时，再次判断当前时间是否是大于设定的时间，如果是的话则提示；否则不提示；
     */
    public boolean isNonageOver8PayNoticeHadOverTodayNeedShow(Context context, String userName) {
        // Returns true (show the reminder) for a missing name, missing or non-array storage, an
        // empty array, a null decode or any exception. It returns false only when this user's
        // record has a time for which TimeU.periodDays reports no positive gap from now.
        if (StringU.isNullOrEmpty(userName)) {
            return true;
        }
        String nonage8PayNoticeStr = SharedPfConfig.getInstance().getNonageOver8PayNoticeTodayNotShowTime(context);
        if (!StringU.isJsonArray(nonage8PayNoticeStr)) {
            return true;
        }
        try {
            JsonArray nonage8PayNoticeJa = JsonParser.parseString(nonage8PayNoticeStr).getAsJsonArray();
            if (nonage8PayNoticeJa.size() == 0) {
                return true;
            }
            // The same string is decoded again as a typed list, and the first record whose name
            // matches decides the result.
            List<Nonage8To18PayTodayNotNoticeBean> nonage8To18PayTodayNotNoticeBeans = gson.fromJson(nonage8PayNoticeStr,
                    new TypeToken<ArrayList<Nonage8To18PayTodayNotNoticeBean>>() {
                    }.getType());
            if (nonage8To18PayTodayNotNoticeBeans == null) {
                return true;
            }
            for (Nonage8To18PayTodayNotNoticeBean nonage8To18PayTodayNotNoticeBean : nonage8To18PayTodayNotNoticeBeans) {
                if (userName.equals(nonage8To18PayTodayNotNoticeBean.getUserName())) {
                    long nowTimeL = System.currentTimeMillis();
                    long msgLastTimeL = nonage8To18PayTodayNotNoticeBean.getLastTimeL();
                    if (TimeU.periodDays(msgLastTimeL, nowTimeL) > 0) {
                        return true;
                    }
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;

    }

}
