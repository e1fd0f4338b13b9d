/*
 * Reports game register and purchase events through the AppLog SDK. init reads an app id and a
 * channel id, first from a JSON file in assets and otherwise from manifest meta-data. It cleans
 * them, stores them in static fields and then starts AppLog. Every public call posts its work to a
 * main-thread Handler, so the fields are touched on one thread and jobs run in posting order.
 * register and purchase check the same fields and only log and return until init has filled both.
 */
package com.velvibex.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.ads.convert.hume.readapk.HumeSDK;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

public class MTByteDanceStatHelper {
    private static final String TAG = MTByteDanceStatHelper.class.getName();

    /**
     * Joined in front of the file name when opening, and the directory listed when checking that
     * the file exists.
     */
    private static final String SDK_STATS_CONFIG_FILE_PATH = "";
    private static final String SDK_STATS_CONFIG_FILE_NAME = "micaSdkStatsConfig.json";

    /**
     * Looked up both in the JSON file and in manifest meta-data; its value becomes the channel id.
     */
    private static final String KEY_OUR_CHANNEL_ID = "mts_reyun_channel_id";    //我们使用的channelId关键字
    /**
     * Looked up in both sources as well; the raw value must contain an underscore to yield an app
     * id.
     */
    private static final String KEY_BYTEDANCE_APP_ID = "mts_bytedance_app_id";         //字节跳动appId关键字
    /**
     * A channel id containing this substring switches channel lookup to HumeSDK.
     */
    private static final String VALUE_OUR_CHANNEL_ID_JRTT = "jrtt";      //我们channelId中关于jrtt的关键字

    /**
     * Set inside init's posted job. It turns on AppLog logging, turns off its encryption and
     * compression, and enables the detailed purchase log line.
     */
    private static boolean isDebugMode = false;    //日志开关

    /**
     * Both stay empty until initSetTrackParams succeeds; while either is empty, init, register and
     * purchase return early.
     */
    private static String byteDanceAppId = "";
    private static String channelId = "";

    /**
     * Bound to the main looper, so posted jobs run one after another on the UI thread whatever
     * thread called in.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * 日志传入false
     * @param activity activity
     */
    public static void init(Activity activity) {
        init(activity, false);
    }

    public static void init(Activity activity, boolean isDebug) {
        // The whole setup is queued, so a register or purchase posted after this call runs after
        // it and sees the parsed ids.
        mainHandler.post(() -> {
            initSetTrackParams(activity);
            isDebugMode = isDebug;

            Log.i(TAG, "[init]jrtt channelId is  = " + channelId + " ;byteDanceAppId = " + byteDanceAppId);
            // If parsing failed, AppLog is never initialised and the later event calls also stop
            // at their own checks.
            if (isNullOrEmpty(byteDanceAppId)) {
                Log.i(TAG, "[register]byteDanceAppId is null!!");
                return;
            }
            if (isNullOrEmpty(channelId)) {
                Log.i(TAG, "[register]jrtt channelId is null!!");
                return;
            }

            InitConfig config = new InitConfig(byteDanceAppId, channelId);
            config.setUriConfig(0);
            config.setImeiEnable(true);
            config.setAutoTrackEnabled(true);
            config.setMacEnable(true);
            config.setLogEnable(isDebugMode);
            config.setEnablePlay(true);
            // Inverse of the debug flag: debug mode turns encryption and compression off, and
            // release mode keeps them on.
            AppLog.setEncryptAndCompress(!isDebugMode);

            AppLog.init(activity, config, activity);
        });
    }

    /**
     * 注册埋点，成功
     * @param registerChannel String
     */
    public static void register(String registerChannel) {
        register(registerChannel, true);
    }

    /**
     * isSucc is forwarded unchanged; the one-argument overload always passes true.
     */
    public static void register(String registerChannel, boolean isSucc) {
        mainHandler.post(() -> {
            if (isNullOrEmpty(byteDanceAppId)) {
                Log.i(TAG, "[register]byteDanceAppId is null!!");
                return;
            }
            if (isNullOrEmpty(channelId)) {
                Log.i(TAG, "[register]jrtt channelId is null!!");
                return;
            }

            Log.i(TAG, "[register]jrtt channelId is  = " + channelId);
            Log.d(TAG, "[register]registerChannel = " + registerChannel + "; isSucc = " + isSucc);
            GameReportHelper.onEventRegister(registerChannel, isSucc);
        });
    }

    /**
     * 记录充值的API，默认成功，amount为以分计的价格，如1.23元，amount为123，上报时除以100
     * @param pType String
     * @param pName String
     * @param pID String
     * @param pCount int
     * @param pPayChannel String
     * @param currencyCode String
     * @param amount int
     */
    public static void purchase(String pType, String pName, String pID, int pCount, String pPayChannel, String currencyCode, int amount) {
        purchase(pType,pName,pID,pCount,pPayChannel,currencyCode,amount,true);
    }

    public static void purchase(String pType, String pName, String pID, int pCount, String pPayChannel, String currencyCode, int amount, boolean isSucc) {
        mainHandler.post(() -> {
            if (isNullOrEmpty(byteDanceAppId)) {
                Log.i(TAG, "[purchase] byteDanceAppId is null!!");
                return;
            }
            if (isNullOrEmpty(channelId)) {
                Log.i(TAG, "[purchase]jrtt channelId is null!!");
                return;
            }

            Log.i(TAG, "[purchase]jrtt channelId is  = " + channelId);
            if (isDebugMode)
                Log.i(TAG, "[purchase] pType = " + pType + "; pName = " + pName + "; pID = " + pID + "; pCount = " + pName + "; pID = " + pID + "; pCount = " + pCount + "; pPayChannel = " + pPayChannel + "; currencyCode = " + currencyCode + "; isSucc = " + isSucc + "; amount = " + amount);

            // Integer division drops the remainder: amount 123 gives amountYuan 1, and any amount
            // below 100 gives 0, which is the value GameReportHelper receives.
            int amountYuan = amount / 100;
            Log.i(TAG, "[p] a = " + amount + "; ya = " + amountYuan);
            GameReportHelper.onEventPurchase(pType, pName, pID, pCount, pPayChannel, currencyCode, isSucc, amountYuan);
        });
    }

    //初始化获取渠道通道号和appId
    private static void initSetTrackParams(Context context) {
        // The assets file wins; meta-data is read only when the file is missing, unreadable, or
        // lacks either key.
        String[] params = getTrackParamsFromAssetsJsonFile(context);
        if (params == null) {
            params = getTrackParamsFromMeta(context);
        }
        // Each source returns either null or exactly two entries: app id, then channel id.
        if (params == null || params.length < 2) return;
        try {
            String rawId = params[0];       //here have "_" string

            if (isNullOrEmpty(rawId) || !rawId.contains("_")) {
                Log.i(TAG, "[initSetTrackParams]byteDanceAppId is null or wrong!!");
                return;
            }

            // Keeps the second underscore-separated segment: "x_123" gives "123", and "a_b_c"
            // gives "b". A value like "x_" splits to one element, and the catch below absorbs the
            // index error with both fields left as they were.
            byteDanceAppId = rawId.split("_")[1];
            if (isNullOrEmpty(byteDanceAppId)) {
                Log.i(TAG, "[initSetTrackParams]byteDanceAppId is null!!");
                return;
            }

            channelId = params[1];

            //第二步，根据ChannelId判断是否是jrtt渠道，如果是，从HumeSDK获取渠道号
            channelId = adaptAdSdkChannelId(context, channelId);

            if (isNullOrEmpty(channelId)) {
                Log.i(TAG, "[initSetTrackParams]jrtt channelId is null!!");
            }
            Log.i(TAG, "[initSetTrackParams]byteDanceAppId is " + byteDanceAppId + "; jrtt channelId is " + channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String[] getTrackParamsFromAssetsJsonFile(Context context) {
        String json = readAssetsFileString(context, SDK_STATS_CONFIG_FILE_PATH, SDK_STATS_CONFIG_FILE_NAME);
        if (isNullOrEmpty(json)) return null;
        try {
            JSONObject obj = new JSONObject(json);
            String appId = null;
            String channelId = null;

            // A missing key leaves the value null, which the check below rejects, so the whole
            // file is ignored.
            if (obj.has(KEY_BYTEDANCE_APP_ID)) {
                appId = obj.getString(KEY_BYTEDANCE_APP_ID);
            }
            if (obj.has(KEY_OUR_CHANNEL_ID)) {
                channelId = obj.getString(KEY_OUR_CHANNEL_ID);
            }

            if (isNullOrEmpty(appId) || isNullOrEmpty(channelId)) return null;

            return new String[]{appId, channelId};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String[] getTrackParamsFromMeta(Context context) {
        String appId = getMeta(context, KEY_BYTEDANCE_APP_ID);
        String channelId = getMeta(context, KEY_OUR_CHANNEL_ID);
        // getMeta turns a missing key into "", so either key being absent means no parameters from
        // this source.
        if (isNullOrEmpty(appId) || isNullOrEmpty(channelId)) return null;
        return new String[]{appId, channelId};
    }

    /**
     * channelId含jrtt时，优先使用HumeSDK读取的渠道号
     */
    private static String adaptAdSdkChannelId(Context context, String ourChannelId) {
        if (isNullOrEmpty(ourChannelId)) {
            Log.i(TAG, "[adaptAdSdkChannelId]ourChannelId null!!so return \"\"");
            return "";
        }
        Log.i(TAG, "[adaptAdSdkChannelId]ourChannelId  = " + ourChannelId);
        // This is a substring match, so an id such as "abc_jrtt_1" is routed to HumeSDK. An empty
        // HumeSDK result falls back to the id we already have.
        if (ourChannelId.contains(VALUE_OUR_CHANNEL_ID_JRTT)) {
            String adChannelId = HumeSDK.getChannel(context);
            Log.i(TAG, "[adaptAdSdkChannelId]JRTT adChannelId  = " + adChannelId);
            if (isNullOrEmpty(adChannelId)) {
                return ourChannelId;
            } else {
                return adChannelId;
            }
        }
        return ourChannelId;
    }

    private static String readAssetsFileString(Context context, String assetsFilePath, String assetsFileName) {
        AssetManager assetManager = context.getAssets();
        // A missing file returns null here without open() being attempted.
        if (!isAssetsFileExist(assetManager, assetsFilePath, assetsFileName)) {
            return null;
        }

        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = assetManager.open(assetsFilePath + assetsFileName);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1, then decodes the whole buffer as UTF-8
            // at once, so a multi-byte character split across chunks stays intact.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes whichever streams were opened; a close error is only printed and the method's
            // return value stands.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isAssetsFileExist(AssetManager assetManager, String assetsFilePath, String assetsFileName) {
        String[] fileNames = null;
        try {
            // A listing failure is treated like an empty directory, so the file is reported as
            // absent.
            fileNames = assetManager.list(assetsFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileNames == null || fileNames.length == 0) {
            return false;
        }
        // Exact name match against the entries of that one directory.
        return Arrays.asList(fileNames).contains(assetsFileName);
    }

    private static String getMeta(Context context, String key) {
        try {
            // Any failure yields "", including an app with no meta-data block, where metaData is
            // null; a missing key also gives the "" default.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static boolean isNullOrEmpty(String input) {
        // Only space characters are removed before testing, so "", "   " and the literal "null",
        // even written " null ", all count as empty. Tabs and other whitespace are not stripped.
        return input == null || "".equals(input.replace(" ", "")) || input.replace(" ", "").equals("null");
    }
}
