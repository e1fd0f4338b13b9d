/*
 * Uploads local image files to Aliyun OSS and reports progress and results through callbacks.
 * init() fetches upload settings from the customer-service API on a background thread, then
 * initOSS builds an OSSClient whose credential provider requests temporary STS tokens, sending the
 * user's uid, token and channel id as headers. Each outcome reaches the main thread through
 * setInitSuccess. upIts needs a finished successful init: it starts one asynchronous put per path,
 * collects per-file progress and results in shared maps keyed by object name, and calls
 * onFinalResult once every path has a result. Tasks are kept by local path so cancel, cancelAll
 * and release can stop them.
 */
package com.velvibex.cs.repository.upload;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.velvibex.baselib.utils.ImageU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.sdk.CSLib;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AliYunOSSUpload implements UpLoadI {

    private static final String TAG = "mica_team_sdk";
    /**
     * Keyed by generated object name, so two entries for the same local path stay separate.
     */
    private Map<String, UpProgress> totalProgressMap = new HashMap<>();
    private Map<String, UpResult> resultMap = new HashMap<>();
    /**
     * Keyed by local path; a path listed twice keeps only its last task here.
     */
    private Map<String, OSSAsyncTask> taskMap = new HashMap<>();
    private OSS oss;
    private UpCallback upCallback;
    private OnInitCallback onInitCallback;
    /**
     * Written by the init thread and read by SDK and upload threads, hence volatile; each stays ""
     * until init receives the settings.
     */
    private volatile String stsServerUrl = "";
    private volatile String callbackServerUrl = "";
    private volatile String endPoint = "";
    private volatile String bucketName = "";
    private volatile String dir = "";
    /**
     * Only written on the main thread, inside the Runnable that setInitSuccess posts.
     */
    private boolean isInitSuccess;
    private Handler mainHandler;
    /**
     * True after a failed init, so the next init() shows a loading dialog; the next reported
     * result dismisses it.
     */
    private boolean isInitRetry;
    private LoadingDialog initRetryLoading;

    public AliYunOSSUpload() {
        // Bound to the main looper so init results and callbacks run on the UI thread whichever
        // thread reports them.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void init(final Context context) {

        // On the first attempt isInitRetry is false, so no dialog appears; one is shown only when
        // retrying after a failure.
        if (isInitRetry) {
            initRetryLoading = new LoadingDialog(context, context.getString(R.string.mts_cs_need_check_net_setting));
            initRetryLoading.show();
        }

        // The network calls run on a new thread because Android rejects network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlStr = CSLib.getInstance().getApiCSBaseUrl() + "upload/init";
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setRequestMethod("GET");
                    urlConn.setConnectTimeout(10000);
                    urlConn.connect();
                    InputStream in = urlConn.getInputStream();
                    // The body is read in 1024-byte chunks, each decoded as UTF-8 and appended to
                    // form the full JSON text.
                    byte[] buffer = new byte[1024];
                    int len;
                    StringBuffer sb = new StringBuffer();
                    while ((len = in.read(buffer)) != -1) {
                        String s = new String(buffer, 0, len, StandardCharsets.UTF_8);
                        sb.append(s);
                    }
                    String responseStr = sb.toString();
                    in.close();
                    urlConn.disconnect();
                    Log.d(TAG, "responseStr = " + responseStr);
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Success needs code 0 and a non-null data object; any other reply, a JSON
                    // error or a missing field ends in setInitSuccess(false) before initOSS runs.
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 0
                            && jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                        stsServerUrl = dataJsonObj.getString("sts_server_url");
                        callbackServerUrl = dataJsonObj.getString("callback_server_url");
                        endPoint = dataJsonObj.getString("endpoint_url");
                        bucketName = dataJsonObj.getString("bucket_name");
                        dir = dataJsonObj.getString("dir");
                    } else {
                        setInitSuccess(false);
                        return;
                    }
                } catch (Exception e) {
                    setInitSuccess(false);
                    e.printStackTrace();
                    return;
                }
                // Runs on this same background thread, after all five settings have been assigned.
                initOSS(context);
            }
        }).start();

    }

    private void initOSS(final Context context) {
        // Rejects any null or empty setting, so a reply that lacks one fails init instead of
        // building a client.
        if (stsServerUrl == null || callbackServerUrl == null || endPoint == null
                || bucketName == null || dir == null || stsServerUrl.isEmpty()
                || callbackServerUrl.isEmpty() || endPoint.isEmpty()
                || bucketName.isEmpty() || dir.isEmpty()) {
            Log.e(TAG, "AliYun OSS init params is null, init fail");
            setInitSuccess(false);
            return;
        }
        // The SDK calls this when it needs credentials; it reads uid, token and channel id from
        // CSLib on each call, so values changed after init are sent on later requests.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                try {
                    URL url = new URL(stsServerUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestProperty("uid", String.valueOf(CSLib.getInstance().getGameUId(context)));
                    httpURLConnection.setRequestProperty("token", CSLib.getInstance().getAccessToken(context));
                    httpURLConnection.setRequestProperty("game_channel_id", String.valueOf(CSLib.getInstance().getGameChannelId(context)));
                    Log.d(TAG, "stsServerUrl = " + stsServerUrl
                            + "\n" + "header : uid = " + CSLib.getInstance().getGameUId(context)
                            + " ; token = ***"
                            + " ; game_channel_id = " + CSLib.getInstance().getGameChannelId(context));
                    InputStream dataIn = httpURLConnection.getInputStream();
                    String response = IOUtils.readStreamAsString(dataIn, "utf-8");
                    JSONObject jsonObject = new JSONObject(response);
                    // A valid reply gives a token built from the four data fields; any other reply
                    // or exception returns null and posts setInitSuccess(false), which sets
                    // isInitSuccess to false even after an earlier success.
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 0
                            && jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                        String ak = dataJsonObj.getString("AccessKeyId");
                        String sk = dataJsonObj.getString("AccessKeySecret");
                        String token = dataJsonObj.getString("SecurityToken");
                        String expiration = dataJsonObj.getString("Expiration");
                        return new OSSFederationToken(ak, sk, token, expiration);
                    } else {
                        setInitSuccess(false);
                    }
                } catch (Exception e) {
                    setInitSuccess(false);
                    e.printStackTrace();
                }
                return null;
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次
        // Success here means only that all settings were present and the client was built.
        oss = new OSSClient(context, endPoint, credentialProvider, conf);
        LogU.d("new aliyun oss, oss is not null");
        setInitSuccess(true);
    }

    @Override
    public void setUpCallback(UpCallback callback) {
        this.upCallback = callback;
    }

    @Override
    public void upIts(WeakReference<Activity> wrActivity, String dateStr, final List<String> pathList) {

        // Each batch starts with empty maps, so results and progress from an earlier batch are
        // dropped.
        resultMap.clear();
        totalProgressMap.clear();

        // With no client, or no paths, onFinalResult receives the empty map at once and no task
        // starts.
        if (oss == null) {
            if (upCallback == null) return;
            upCallback.onFinalResult(resultMap);
            return;
        }

        if (pathList.isEmpty()) {
            if (upCallback == null) return;
            upCallback.onFinalResult(resultMap);
            return;
        }

        for (final String localPath : pathList) {
            // Starts as ".jpeg"; when ImageU.readType succeeds its result becomes the extension,
            // while an IOException or an empty path keeps ".jpeg".
            String imageType = ".jpeg";
            if (StringU.isNotNullOrEmpty(localPath)) {
                try {
                    String imgKindStr = ImageU.readType(localPath);
                    imageType = "." + imgKindStr;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String uuidStr = UUID.randomUUID().toString();
            // The name is dateStr, "_", the current millis, "-", a random UUID, then the
            // extension; the UUID keeps names distinct when several files start in the same
            // millisecond.
            final String objectName = dateStr + "_" + System.currentTimeMillis() + "-" + uuidStr + imageType;
            LogU.d("objectName = " + objectName);
            PutObjectRequest putRequest = new PutObjectRequest(bucketName, dir + "/" + objectName, localPath);
            putRequest.setCRC64(OSSRequest.CRC64Config.YES);
            // Asks OSS to POST to callbackServerUrl after the upload; OSS fills ${object},
            // ${mimeType} and ${size} in the body with the object's own values.
            putRequest.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", callbackServerUrl);
                    put("callbackBody", "object=${object}&mimeType=${mimeType}&size=${size}");
                }
            });
            putRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // The callback receives the whole map, keyed by object name, each time any
                    // single file reports.
                    UpProgress upProgress = new UpProgress(currentSize, totalSize);
                    double totalCurrentSizeD = 0;
                    double totalTotalSizeD = 0;
                    // Uploads report on their own threads: the put and the sum are made under one lock.
                    synchronized (totalProgressMap) {
                        totalProgressMap.put(objectName, upProgress);

                        // Returning here releases the lock and skips the total calculation when no
                        // callback is set.
                        if (upCallback == null) return;

                        upCallback.onOneProgress(totalProgressMap);

                        for (UpProgress progress : totalProgressMap.values()) {
                            totalCurrentSizeD += progress.getCurrentSize();
                            totalTotalSizeD += progress.getTotalSize();
                        }
                    }
                    int totalPlusProgress;
                    // Example: file A at 50 of 100 bytes and file B at 0 of 300 give 50 / 400, so
                    // 12; with no sizes known yet the total counts as 100.
                    if (totalTotalSizeD == 0) {
                        totalPlusProgress = 100;
                    } else {
                        totalPlusProgress = (int) (totalCurrentSizeD / totalTotalSizeD * 100);
                    }
                    // Called outside the lock on the SDK thread that reported the progress.
                    upCallback.onTotalPlusProgress(totalPlusProgress);
                }
            });
            OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.e(TAG, "OSSAsyncTask onSuccess");

                    String httpStr = "https://";
                    if (!endPoint.contains(httpStr)) {
                        httpStr = "http://";
                    }
                    String defBackEndPoint = endPoint.replace(httpStr, "");
                    String defFinalUrl = httpStr + bucketName + "." + defBackEndPoint + "/" + dir + "/" + objectName;

                    Log.d(TAG, "success -- localPath: " + request.getUploadFilePath() + " ; ossFileUrl: " + defFinalUrl);

                    UpResult.SuccessInfo successInfo = new UpResult.SuccessInfo();
                    successInfo.setLocalPath(request.getUploadFilePath());
                    // The remote path keeps the object name only, without dir, although the stored
                    // key is dir + "/" + objectName.
                    successInfo.setRemotePath(objectName);

                    UpResult upResult = new UpResult(request.getUploadFilePath(), true, successInfo);
                    // Uploads end on their own threads: the put and the size check are made under
                    // one lock, so the final callback fires once, when every file in pathList has a
                    // result, whether it succeeded or failed.
                    synchronized (resultMap) {
                        resultMap.put(objectName, upResult);
                        if (resultMap.size() < pathList.size()) return;
                    }
                    if (upCallback == null) return;
                    // The map passed is the live resultMap, which the next upIts or release
                    // clears.
                    upCallback.onFinalResult(resultMap);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    Log.e(TAG, "OSSAsyncTask onFailure");
                    UpResult.FailInfo failInfo = new UpResult.FailInfo();
                    // When both exceptions are present, the service exception is applied last, so
                    // its flag and message win.
                    if (clientExcepion != null) {
                        Log.e(TAG, "fail -- path: " + request.getUploadFilePath()  + " ; isCanceled: " + clientExcepion.isCanceledException() + " ; clientException: " + clientExcepion.getMessage());
                        failInfo.setClientFail(true);
                        if (clientExcepion.isCanceledException()) {
                            failInfo.setMsg("is canceled");
                        } else {
                            failInfo.setMsg(clientExcepion.getMessage());
                        }
                    }
                    if (serviceException != null) {
                        Log.e(TAG, "fail -- path: " + request.getUploadFilePath() + " ; serviceException:" + serviceException.toString());
                        failInfo.setClientFail(false);
                        failInfo.setMsg(serviceException.toString());
                    }
                    UpResult upResult = new UpResult(request.getUploadFilePath(), false, failInfo);
                    synchronized (resultMap) {
                        resultMap.put(objectName, upResult);
                        // Failures count toward the total just like successes, so one failed file
                        // never blocks the final callback.
                        if (resultMap.size() < pathList.size()) return;
                    }
                    if (upCallback == null) return;
                    upCallback.onFinalResult(resultMap);
                }
            });

            // 任务加入map集合中，用于可能的取消任务
            taskMap.put(localPath, task);
        }
    }

    @Override
    public void release() {
        // 取消所有上传任务
        cancelAll();

        // Runs after cancelAll; with oss null, later upIts calls report an empty result until init
        // runs again.
        if (resultMap != null && !resultMap.isEmpty()) {
            resultMap.clear();
        }
        if (totalProgressMap != null && !totalProgressMap.isEmpty()) {
            totalProgressMap.clear();
        }
        oss = null;
        LogU.d("release aliyun oss, oss == null");
    }

    @Override
    public void cancelAll() {
        // Cancels every tracked task, then empties the map so the next batch starts with none.
        if (taskMap != null && !taskMap.isEmpty()) {
            for (String localPath : taskMap.keySet()) {
                cancel(localPath);
            }
            taskMap.clear();
        }
    }

    @Override
    public void cancel(String localPath) {
        if (taskMap == null || taskMap.isEmpty()) return;
        OSSAsyncTask task = taskMap.get(localPath);
        if (task == null) return;
        // Tasks that have finished or were already canceled are left alone.
        if (task.isCanceled() || task.isCompleted()) return;
        task.cancel();
    }

    @Override
    public void setOnInitCallback(OnInitCallback callback) {
        this.onInitCallback = callback;
    }

    @Override
    public boolean isInitSuccess() {
        // Holds the value from the last result posted to the main thread, so it stays false while
        // init is still running.
        return isInitSuccess;
    }

    private void setInitSuccess(final boolean isSuccess) {
        // The flag, the init callback and the dialog are all handled on the main thread in this
        // order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AliYunOSSUpload.this.isInitSuccess = isSuccess;
                if (onInitCallback != null) {
                    if (isInitSuccess) {
                        onInitCallback.onSuccess();
                    } else {
                        onInitCallback.onFail();
                    }
                }
                if (isInitRetry) {
                    if (initRetryLoading != null && initRetryLoading.isShowing()) {
                        initRetryLoading.dismiss();
                    }
                }
                // A failure arms the dialog for the next init(); a success disarms it.
                isInitRetry = !isSuccess;
            }
        });
    }

}
