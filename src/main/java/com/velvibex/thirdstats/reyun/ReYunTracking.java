/*
 * Reports activation, role creation, login and payment both to the ReYun Tracking SDK and to the
 * app's server through ApiClient. init() has to run first: it stores StatsConfigs.base_url, which
 * every other report checks, and initialises the SDK with the app key and channel read by
 * ThirdStatCheckU. Each report calls the SDK at once, then trackDataToServer schedules two
 * main-thread tasks. After 6 s the first fetches the OAID and posts with it; after 9 s a fallback
 * posts with an empty OAID unless that event's invoked flag is already set. All posts share one
 * static ParamsBean, built on first use and updated on each call.
 */
package com.velvibex.thirdstats.reyun;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.thirdstats.common.repository.http.ApiClient;
import com.velvibex.thirdstats.common.repository.modle.ParamsBean;
import com.velvibex.thirdstats.config.StatsConfigs;
import com.velvibex.thirdstats.tools.ThirdStatCheckU;
import com.reyun.tracking.sdk.Tracking;

/**
 * 热云接入
 */
public class ReYunTracking {

    /**
     * Stands in as the OAID whenever none can be read; strToUpper keeps it lowercase.
     */
    private static final String UNKNOWN_CODE = "unknown";
    /**
     * Bound to the main looper, so both scheduled tasks and the re-posted OAID callback run on the
     * UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay before the OAID post; also subtracted from the current time to backdate create_time.
     */
    private static final long DELAY_TIME_MS = 6000L;
    /**
     * Delay before the fallback post, leaving 3 s after the first task for the OAID lookup.
     */
    private static final long CHECK_DELAY_TIME_MS = 9000L;
    /**
     * Shared by every event; device fields are filled once, while oaid, openid, create_time and
     * pay fields are overwritten per call.
     */
    private static ParamsBean paramsBean;
    /**
     * One flag per event, set by whichever scheduled task runs first; no code here sets them back
     * to false.
     */
    private static boolean isActiveInvoked = false;
    private static boolean isLoginInvoked = false;
    private static boolean isCreateRoleInvoked = false;
    private static boolean isPayInvoked = false;

    /**
     * 上报激活
     */
    public static void init(Activity act, int sCid, String statsBaseUrl) {
        // Stored before any other check, so it stays set even if init returns early below.
        StatsConfigs.base_url = StringU.formatBaseUrl(statsBaseUrl);
        if (StringU.isNullOrEmpty(StatsConfigs.base_url)) {
            LogU.e("[Tracking] --- base_url is null!");
            return;
        }
        // Only init checks Activity validity; the other reports go straight to the network check.
        if (!ActivityU.isActivityValid(act))
            return;
        if (!NetU.isNetOK(act)) {
            LogU.e("[Tracking] --- network is invalid!");
            return;
        }
        // On null the report is dropped before the SDK is initialised.
        String[] couple = ThirdStatCheckU.getReYunTrackParams(act);
        if (couple == null) return;

        String appKey = couple[0];
        String channelId = couple[1];
        LogU.d(
                "[Tracking] --- " +
                        "appKey = " + appKey + " ; channelId = " + channelId
        );

        // SDK gets the Application context rather than the Activity.
        Tracking.initWithKeyAndChannelId(act.getApplication(), appKey, channelId);

        trackDataToServer(act, new OnTrackDataToServer() {
            @Override
            public void onTrackUp(Activity targetActivity, String oaid) {
                // Set before posting so the 9 s fallback finds it and skips its own post.
                isActiveInvoked = true;
                ApiClient.getInstance().trackActive(
                        targetActivity, getParamsBean(
                                targetActivity, channelId, sCid, null, oaid, DELAY_TIME_MS
                        )
                );
            }

            @Override
            public void onCheckTrackUp(Activity targetActivity) {
                // Runs only if the OAID task has not run by 9 s; posts with an empty OAID and
                // create_time backdated by 9000 ms.
                if (!isActiveInvoked) {
                    ApiClient.getInstance().trackActive(targetActivity, getParamsBean(
                            targetActivity, channelId, sCid, null, "", CHECK_DELAY_TIME_MS
                    ));
                }
                isActiveInvoked = true;
            }
        });
    }

    /**
     * 上报创角
     *
     * @param uid 用户名
     * @param act Activity
     * @param sCid 游戏渠道号
     */
    public static void createRole(String uid, Activity act, int sCid) {
        // Relies on init() having set base_url; without it nothing is reported, not even to the
        // SDK.
        if (StringU.isNullOrEmpty(StatsConfigs.base_url)) {
            LogU.e("[Tracking] --- base_url is null!");
            return;
        }
        if (!NetU.isNetOK(act)) {
            LogU.e("[Tracking] --- network is invalid!");
            return;
        }
        String[] couple = ThirdStatCheckU.getReYunTrackParams(act);
        if (couple == null) return;

        // Only the channel id is needed; the app key is used only in init.
        String channelId = couple[1];

        // SDK learns of the event now; the server post follows through the delayed tasks.
        Tracking.setRegisterWithAccountID(uid);

        trackDataToServer(act, new OnTrackDataToServer() {
            @Override
            public void onTrackUp(Activity targetActivity, String oaid) {
                isCreateRoleInvoked = true;
                ApiClient.getInstance().tackCreateRole(
                        targetActivity, getParamsBean(
                                targetActivity, channelId, sCid, uid, oaid, DELAY_TIME_MS
                        )
                );
            }

            @Override
            public void onCheckTrackUp(Activity targetActivity) {
                if (!isCreateRoleInvoked) {
                    ApiClient.getInstance().tackCreateRole(targetActivity, getParamsBean(
                            targetActivity, channelId, sCid, uid, "", CHECK_DELAY_TIME_MS
                    ));
                }
                isCreateRoleInvoked = true;
            }
        });
    }

    /**
     * 上报登录
     *
     * @param uid 用户名
     * @param act Activity
     * @param sCid 游戏渠道号
     */
    public static void login(String uid, Activity act, int sCid) {
        if (StringU.isNullOrEmpty(StatsConfigs.base_url)) {
            LogU.e("[Tracking] --- base_url is null!");
            return;
        }
        if (!NetU.isNetOK(act)) {
            LogU.e("[Tracking] --- network is invalid!");
            return;
        }
        String[] couple = ThirdStatCheckU.getReYunTrackParams(act);
        if (couple == null) return;

        String channelId = couple[1];

        // SDK login call happens immediately, before the 6 s and 9 s server posts.
        Tracking.setLoginSuccessBusiness(uid);

        trackDataToServer(act, new OnTrackDataToServer() {
            @Override
            public void onTrackUp(Activity targetActivity, String oaid) {
                isLoginInvoked = true;
                ApiClient.getInstance().tackLogin(
                        targetActivity, getParamsBean(
                                targetActivity, channelId, sCid, uid, oaid, DELAY_TIME_MS
                        )
                );
            }

            @Override
            public void onCheckTrackUp(Activity targetActivity) {
                if (!isLoginInvoked) {
                    ApiClient.getInstance().tackLogin(targetActivity, getParamsBean(
                            targetActivity, channelId, sCid, uid, "", CHECK_DELAY_TIME_MS
                    ));
                }
                isLoginInvoked = true;
            }
        });
    }

    /**
     * 上报支付
     *
     * @param uid 用户名
     * @param act Activity
     * @param sCid 游戏渠道号
     * @param oid 支付订单号
     * @param amount 支付金额
     * @param payType 支付方式
     */
    public static void pay(String uid, Activity act, int sCid, String oid, long amount, String payType) {
        if (StringU.isNullOrEmpty(StatsConfigs.base_url)) {
            LogU.e("[Tracking] --- base_url is null!");
            return;
        }
        if (!NetU.isNetOK(act)) {
            LogU.e("[Tracking] --- network is invalid!");
            return;
        }
        String[] couple = ThirdStatCheckU.getReYunTrackParams(act);
        if (couple == null) return;

        String channelId = couple[1];

        // Amount goes to the SDK as given, with the fixed CNY currency; no unit conversion happens
        // here.
        Tracking.setPayment(oid, payType, StatsConfigs.RE_YUN_PAY_CURRENCY_TYPE, amount);

        trackDataToServer(act, new OnTrackDataToServer() {
            @Override
            public void onTrackUp(Activity targetActivity, String oaid) {
                isPayInvoked = true;
                // Pay posts use the bean extended with order id, amount, currency and payment
                // type.
                ApiClient.getInstance().tackPay(
                        targetActivity, getParamsBeanIncludePayParam(
                                targetActivity, channelId, sCid, uid, oaid, DELAY_TIME_MS,
                                oid, amount, payType
                        )
                );
            }

            @Override
            public void onCheckTrackUp(Activity targetActivity) {
                if (!isPayInvoked) {
                    ApiClient.getInstance().tackPay(targetActivity, getParamsBeanIncludePayParam(
                            targetActivity, channelId, sCid, uid, "", CHECK_DELAY_TIME_MS,
                            oid, amount, payType
                    ));
                }
                isPayInvoked = true;
            }
        });
    }

    public static void exitApp() {
        Tracking.exitSdk();
    }

    /**
     * @return 转为大写的 deviceId，为 unknown 时原样返回
     */
    public static String getDeviceId() {
        // Uppercased unless it is the literal "unknown".
        return strToUpper(Tracking.getDeviceId());
    }

    public static void setDebugMode(boolean openDebug) {
        Tracking.setDebugMode(openDebug);
    }

    private static void trackDataToServer(
            Activity targetActivity,
            OnTrackDataToServer onTrackDataToServer
    ) {
        // First task at 6 s: the OAID result is re-posted to the main handler so onTrackUp runs on
        // the main thread whichever thread the lookup calls back on.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getOaid(targetActivity, new OnGetOaid() {
                    @Override
                    public void onGet(String oaid) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onTrackDataToServer.onTrackUp(targetActivity, oaid);
                            }
                        });
                    }
                });
            }
        }, DELAY_TIME_MS);

        // Second task runs at 9 s whether or not the OAID arrived.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTrackDataToServer.onCheckTrackUp(targetActivity);
            }
        }, CHECK_DELAY_TIME_MS);
    }

    private static ParamsBean getParamsBean(Activity act, String channelId, int sCid, String uid, String oaid, long delayTime) {
        if (paramsBean == null) {
            paramsBean = new ParamsBean();

            paramsBean.setAd_device(strToUpper(Tracking.getDeviceId()));
            // Channel "jrtt" yields "1-jrtt".
            paramsBean.setAd_id(StatsConfigs.RE_YUN_PLAT_CODE + StatsConfigs.PLAT_CHANNEL_SPLIT_CODE + channelId);
            paramsBean.setAndroidid(strToUpper(NetU.getAndroidId(act)));
            paramsBean.setImei1(strToUpper(Tracking.getDeviceId()));
            paramsBean.setImei2(strToUpper(Tracking.getImei2()));
            // Set on the first build. If the 9 s fallback does that build, it stores an empty
            // oaid, which a later non-empty oaid replaces.
            paramsBean.setOaid(strToUpper(oaid));
            paramsBean.setIdfa("");
            paramsBean.setIp(NetU.getIPAddress(act));
            paramsBean.setOs(1);
            paramsBean.setGame_channel_id(sCid);
            paramsBean.setDevice_type(getDeviceTypeName());
            paramsBean.setIpv6("");
            paramsBean.setMac(NetU.getMAC(act));
        }
        // A non-empty OAID, including "unknown", replaces whatever the first build stored.
        if (StringU.isNotNullOrEmpty(oaid)) {
            paramsBean.setOaid(strToUpper(oaid));
        }
        // An empty uid keeps the openid stored earlier, so an activation after login still carries
        // the login uid; a first-ever empty uid stores "".
        if (StringU.isNullOrEmpty(uid)) {
            if (StringU.isNullOrEmpty(paramsBean.getOpenid())) {
                paramsBean.setOpenid("");
            }
        } else {
            paramsBean.setOpenid(uid);
        }
        // Backdates to when the report was requested: called at time T, the 6 s task runs near T +
        // 6000 and stores about T; the fallback at T + 9000 minus 9000 also gives about T.
        paramsBean.setCreate_time(System.currentTimeMillis() - delayTime);
        LogU.d("[Tracking] --- paramsBean = " + paramsBean.toString());
        return paramsBean;
    }

    private static ParamsBean getParamsBeanIncludePayParam(
            Activity act, String channelId, int sCid, String uid, String oaid, long delayTime,
            String oid, long amount, String payType
    ) {
        // Pay fields are written onto the same shared bean that getParamsBean returns.
        ParamsBean paramsBean = getParamsBean(act, channelId, sCid, uid, oaid, delayTime);

        paramsBean.setOrder_id(oid);
        paramsBean.setAmount(amount);
        paramsBean.setCurrency_type(StatsConfigs.RE_YUN_PAY_CURRENCY_TYPE);
        paramsBean.setPayment_type(payType);
        return paramsBean;
    }

    /**
     * 获取 oaid
     * @param onGetOaid 回调
     */
    private static void getOaid(Activity act, OnGetOaid onGetOaid) {
        // 低于 Android 5.0 不获取 oaid
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the MdidSdkHelper is never called and "unknown" is returned at once.
            onGetOaid.onGet(UNKNOWN_CODE);
            return;
        }

        // A cached OAID skips the lookup; a cached "unknown" also short-circuits here, so later
        // calls get it without asking the SDK again.
        if (paramsBean != null && StringU.isNotNullOrEmpty(paramsBean.getOaid())) {
            onGetOaid.onGet(paramsBean.getOaid());
            return;
        }

        try {
            // The answer arrives through the listener, possibly off the main thread, which is why
            // trackDataToServer re-posts it.
            MdidSdkHelper.InitSdk(act, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier
                        _supplier) {
                    IdSupplier supplier = _supplier;
                    String oaid = UNKNOWN_CODE;
                    // A missing supplier or an unsupported device yields "unknown".
                    if (supplier == null || !supplier.isSupported()) {
                        onGetOaid.onGet(oaid);
                        return;
                    }
                    oaid = supplier.getOAID();
                    // An empty OAID from the supplier is also turned into "unknown".
                    oaid = !StringU.isNullOrEmpty(oaid) ? oaid : UNKNOWN_CODE;
                    onGetOaid.onGet(oaid);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Still answers with "unknown" so the 6 s task posts even when the lookup throws.
            onGetOaid.onGet(UNKNOWN_CODE);
        }
    }

    /**
     * Joins brand and model as "X-Y"; with only one present it returns that one, and with neither
     * it returns "".
     */
    private static String getDeviceTypeName() {
        String brand = Build.BRAND;
        brand = StringU.isNullOrEmpty(brand) ? "" : brand;
        String model = Build.MODEL;
        model = StringU.isNullOrEmpty(model) ? "" : model;
        String deviceTypeName = brand + "-" + model;
        deviceTypeName = StringU.isNullOrEmpty(brand) ? model : deviceTypeName;
        deviceTypeName = StringU.isNullOrEmpty(model) ? brand : deviceTypeName;
        deviceTypeName = (StringU.isNullOrEmpty(brand) && StringU.isNullOrEmpty(model)) ? "" : deviceTypeName;

        return deviceTypeName;
    }

    public static String strToUpper(String str) {
        // Null or empty passes through unchanged; "unknown" stays lowercase so it still equals
        // UNKNOWN_CODE; anything else is uppercased, e.g. "ab12" becomes "AB12".
        str = StringU.isNotNullOrEmpty(str) ? (str.equals(UNKNOWN_CODE) ? str : str.toUpperCase()) : str;
        return str;
    }

    /**
     * Delivers the OAID or "unknown"; getOaid calls it exactly once per lookup path.
     */
    private interface OnGetOaid {
        void onGet(String oaid);
    }

    private interface OnTrackDataToServer {
        /**
         * Called about 6 s after a report with the fetched OAID; onCheckTrackUp is called at 9 s
         * as the fallback.
         */
        void onTrackUp(Activity targetActivity, String oaid);

        void onCheckTrackUp(Activity targetActivity);
    }
}
