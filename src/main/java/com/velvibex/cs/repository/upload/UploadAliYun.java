/*
 * Uploads local images to Alibaba Cloud OSS using settings fetched from the customer service
 * backend. init runs a background GET to upload/init and stores the STS URL, callback URL,
 * endpoint, bucket and dir. It then builds an OSSClient whose credential provider fetches STS
 * tokens whenever the client asks for them, and posts the outcome to the main thread through
 * setInitSuccess. upIts needs a completed init; it starts one async put per path, gathers progress
 * and per-file results in maps guarded by the instance lock, and calls onFinalResult once every
 * path has an entry. cancel, cancelAll and release stop tasks and reset state.
 */
package com.velvibex.cs.repository.upload;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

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

public class UploadAliYun {
    private static final String TAG = "mica_team_sdk";

    private LoadingDialog initRetryLoading;
    /**
     * isInitRetry is set by setInitSuccess after a failed attempt, so the next init shows
     * initRetryLoading until that attempt's outcome is posted.
     */
    private boolean isInitRetry, isInitSuccess;

    //AliYun OSS API
    private OSS oss;

    /**
     * 获取STS的服务端地址
     */
    private volatile String stsServerUrl = "";
    /**
     * 获取回调的服务端地址
     */
    private volatile String callbackServerUrl = "";

    /* 阿里云参数，从初始化客服接口返回，用来记录服务端返回的OSS阿里云参数 */
    private volatile String endPoint = "", bucketName = "", dir = "";

    //objectName : progress
    private Map<String, UpProgress> totalProgressMap = new HashMap<>();

    /**
     * Receives per-file progress, the combined percentage and the final result map; when it is
     * null, uploads still run but nothing is reported.
     */
    private UpCallback upCallback;
    /**
     * 上传后结果
     */
    private Map<String, UpResult> resultMap = new HashMap<>();

    /**
     * 这里存放的是每个小文件的异步任务
     */
    private Map<String, OSSAsyncTask> taskMap = new HashMap<>();

    /**
     * May be null; setInitSuccess invokes it on the main thread.
     */
    private OnInitCallback onInitCallback;

    public UploadAliYun() { }

    /**
     * Bound to the main looper so init outcomes and the loading dialog are handled on the UI
     * thread, although init itself runs on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Nothing is returned; the outcome arrives later through setInitSuccess. A first call shows no
     * dialog, and only a call after a failure shows the loading dialog.
     */
    public void init(final Context applicationContext) {
        if (isInitRetry) {
            initRetryLoading = new LoadingDialog(applicationContext);
            initRetryLoading.show();
        }

        // The request runs on its own thread because Android forbids network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The path is appended directly to the customer service base URL, so that base
                    // URL needs a trailing slash for the address to be well formed.
                    HttpURLConnection connection = (HttpURLConnection) new URL(CSLib.getInstance().getApiCSBaseUrl() + "upload/init").openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10 * 1000);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    byte[] bytes = new byte[1024];
                    // The whole body is collected as text before any JSON parsing.
                    StringBuffer sb = new StringBuffer();
                    int len;
                    while ((len = inputStream.read(bytes)) != -1) {
                        sb.append(new String(bytes, 0, len, StandardCharsets.UTF_8));
                    }
                    String responseStr = sb.toString();
                    inputStream.close();
                    connection.disconnect();
                    Log.d(TAG, "responseStr = " + responseStr);
                    JSONObject responseJson = new JSONObject(responseStr);
                    // Only code 0 with a non-null data object counts as success. A missing key
                    // makes getString throw, and the catch below treats that as a failure.
                    if (responseJson.has("code") && responseJson.getInt("code") == 0 && responseJson.has("data") && !responseJson.isNull("data")) {
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        stsServerUrl = dataJson.getString("sts_server_url");
                        callbackServerUrl = dataJson.getString("callback_server_url");
                        endPoint = dataJson.getString("endpoint_url");
                        bucketName = dataJson.getString("bucket_name");
                        dir = dataJson.getString("dir");
                    } else {
                        setInitSuccess(false);
                        return;
                    }
                } catch (Exception e) {
                    setInitSuccess(false);
                    e.printStackTrace();
                    return;
                }
                // Reached only after all five values were read; initOSS still rejects empty ones.
                initOSS(applicationContext);
            }
        }).start();
    }

    /**
     * Runs on the init worker thread. It only builds the client, so success here means the five
     * parameters were present and non-empty.
     */
    private void initOSS(final Context applicationContext) {
        // The fields start as empty strings, so a blank value in any of the five fails init here.
        if (stsServerUrl == null || callbackServerUrl == null || endPoint == null || bucketName == null || dir == null
                || stsServerUrl.isEmpty() || callbackServerUrl.isEmpty() || endPoint.isEmpty() || bucketName.isEmpty() || dir.isEmpty()) {
            Log.e(TAG, "AliYun OSS init params is null, init fail");
            setInitSuccess(false);
            return;
        }

        // STS获取OSSFederationToken回调接口
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                try {
                    URL stsUrl = new URL(stsServerUrl);
                    HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                    conn.setRequestProperty("uid", String.valueOf(CSLib.getInstance().getGameUId(applicationContext)));
                    conn.setRequestProperty("token", CSLib.getInstance().getAccessToken(applicationContext));
                    conn.setRequestProperty("game_channel_id", String.valueOf(CSLib.getInstance().getGameChannelId(applicationContext)));
                    Log.d(TAG, "stsServerUrl = " + stsServerUrl + "\nheader : uid = " + CSLib.getInstance().getGameUId(applicationContext)
                            + " ; game_channel_id = " + CSLib.getInstance().getGameChannelId(applicationContext));
                    final String responseStr = IOUtils.readStreamAsString(conn.getInputStream(), "utf-8");
                    Log.d(TAG, "stsResponse received");
                    JSONObject stsJson = new JSONObject(responseStr);
                    // On a non-zero code or a missing data object it returns null and posts
                    // setInitSuccess(false), which sets isInitSuccess false and calls onFail even
                    // though init had already reported success.
                    if (stsJson.has("code") && stsJson.getInt("code") == 0 && stsJson.has("data") && !stsJson.isNull("data")) {
                        JSONObject dataJson = stsJson.getJSONObject("data");
                        String ak = dataJson.getString("AccessKeyId");
                        String sk = dataJson.getString("AccessKeySecret");
                        String token = dataJson.getString("SecurityToken");
                        String expiration = dataJson.getString("Expiration");
                        return new OSSFederationToken(ak, sk, token, expiration);
                    } else {
                        setInitSuccess(false);
                        return null;
                    }
                } catch (Exception e) {
                    setInitSuccess(false);
                    e.printStackTrace();
                    return null;
                }

            }
        };

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        // oss stays null until this point; upIts checks it and reports an empty result instead of
        // uploading.
        oss = new OSSClient(applicationContext, endPoint, credentialProvider, conf);
        setInitSuccess(true);
    }

    public void setUpCallback(@NonNull UpCallback upCallback) {
        this.upCallback = upCallback;
    }

    /**
     * Both maps are cleared first, and the map given to onFinalResult is the field itself, so the
     * next upIts or release empties it. A new batch must not start while one is still running,
     * because the older callbacks write into the same maps. With no client or an empty list,
     * onFinalResult fires at once with an empty map.
     */
    public void upIts(WeakReference<Activity> activity, @NonNull final String prefix, @NonNull final List<String> pathList) {
        resultMap.clear();
        totalProgressMap.clear();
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
        for (final String path : pathList) {
            // Defaults to .jpeg when the path is empty or reading the type throws; otherwise the
            // type from ImageU.readType becomes the extension.
            String extensionName = ".jpeg";
            try {
                if (StringU.isNotNullOrEmpty(path))
                    extensionName = "." + ImageU.readType(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: prefix "p" gives "p_<millis>-<uuid>.png". The random UUID keeps names
            // distinct even within the same millisecond, which matters because objectName keys
            // both resultMap and totalProgressMap.
            final String objectName = prefix + "_" + System.currentTimeMillis() + "-" + UUID.randomUUID().toString() + extensionName;
            LogU.d("objectName = " + objectName);

            //不记录断点，中断后重新上传而不是续传
            PutObjectRequest put = new PutObjectRequest(bucketName, dir + "/" + objectName, path);
            put.setCRC64(OSSRequest.CRC64Config.YES);
            // 配置回调。
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", callbackServerUrl);
                    put("callbackBody", "object=${object}&mimeType=${mimeType}&size=${size}");
                }
            });
            //获取上传进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Progress events come from OSS worker threads, so the map updates share the
                    // instance lock with the completion callbacks.
                    synchronized (UploadAliYun.this) {
                        UpProgress upProgress = new UpProgress(currentSize, totalSize);
                        totalProgressMap.put(objectName, upProgress);
                        if (upCallback == null) return;
                        upCallback.onOneProgress(totalProgressMap);
                        // Only files that have reported progress are summed, so the percentage can
                        // drop when a new file starts. Example: A at 50/100 and B at 0/300 give
                        // 50/400, reported as 12.
                        double currentTotal = 0;
                        double limitTotal = 0;
                        for (UpProgress progress : totalProgressMap.values()) {
                            currentTotal += progress.getCurrentSize();
                            limitTotal += progress.getTotalSize();
                        }
                        // A zero combined total reports 100 rather than dividing by zero.
                        if (limitTotal == 0) upCallback.onTotalPlusProgress(100);
                        else upCallback.onTotalPlusProgress((int) (currentTotal / limitTotal * 100));
                    }
                }
            });

            OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.e(TAG, "OSSAsyncTask onSuccess");
                    String prefixForHttp = endPoint.contains("https://") ? "https://" : (endPoint.contains("http://") ? "http://" : "http://");
                    String ossFileUrl = prefixForHttp + bucketName + "." + endPoint.replace(prefixForHttp, "") + "/" + dir + "/" + objectName;
                    Log.d(TAG, "success -- localPath: " + request.getUploadFilePath() + " ; ossFileUrl: " + ossFileUrl);
                    UpResult.SuccessInfo successInfo = new UpResult.SuccessInfo();
                    successInfo.setLocalPath(request.getUploadFilePath());
                    // The remote path recorded is objectName alone, without dir.
                    successInfo.setRemotePath(objectName);
                    UpResult upResult = new UpResult(request.getUploadFilePath(), true, successInfo);
                    synchronized (UploadAliYun.this) {
                        resultMap.put(objectName, upResult);
                        // The batch counts as complete when there is one entry per path, and
                        // failures count too. Duplicate paths still each add an entry because
                        // every put gets its own objectName.
                        if (resultMap.size() < pathList.size()) {
                            return;
                        }
                        //完成
                        if (upCallback == null) return;
                        upCallback.onFinalResult(resultMap);
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    Log.e(TAG, "OSSAsyncTask onFailure");
                    UpResult.FailInfo failInfo = new UpResult.FailInfo();
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        Log.e(TAG, "fail -- path: " + request.getUploadFilePath() + " ; isCanceled: " + clientExcepion.isCanceledException() + " ; clientException: " + clientExcepion.getMessage());
                        failInfo.setClientFail(true);
                        // A cancellation is recorded only through the message "is canceled", still
                        // as a client failure.
                        if (clientExcepion.isCanceledException()) {
                            failInfo.setMsg("is canceled");
                        } else {
                            failInfo.setMsg(clientExcepion.getMessage());
                        }
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e(TAG, "fail -- path: " + request.getUploadFilePath() + " ; serviceException:" + serviceException.toString());
                        failInfo.setClientFail(false);
                        failInfo.setMsg(serviceException.toString());
                    }
                    UpResult upResult = new UpResult(request.getUploadFilePath(), false, failInfo);
                    synchronized (UploadAliYun.this) {
                        resultMap.put(objectName, upResult);
                        if (resultMap.size() < pathList.size()) return;
                        if (upCallback == null) return;
                        upCallback.onFinalResult(resultMap);
                    }
                }
            });
            // Keyed by local path, so a duplicate path overwrites the earlier task, which cancel
            // and cancelAll can then no longer reach. upIts never clears this map.
            taskMap.put(path, task);
        }
    }

    /**
     * After oss is set to null, upIts reports empty results until init builds a client again. The
     * callbacks, isInitSuccess and the init parameters are left unchanged.
     */
    public void release() {
        cancelAll();
        if (resultMap != null && !resultMap.isEmpty())
            resultMap.clear();
        if (totalProgressMap != null && !totalProgressMap.isEmpty())
            totalProgressMap.clear();
        oss = null;
    }

    /**
     * cancel never modifies taskMap, so it can be called while iterating keySet; the map is
     * cleared only after every task has been visited.
     */
    public void cancelAll() {
        if (taskMap != null && !taskMap.isEmpty()) {
            for (String key : taskMap.keySet()) {
                cancel(key);
            }
            taskMap.clear();
        }
    }

    public void cancel(String localPath) {
        if (taskMap != null && !taskMap.isEmpty()) {
            OSSAsyncTask task = taskMap.get(localPath);
            // Tasks that are already finished or canceled, and paths with no task, are skipped.
            if (task != null && !task.isCanceled() && !task.isCompleted())
                task.cancel();
        }
    }

    /**
     * Both methods run on the main thread because setInitSuccess posts them through mainHandler.
     */
    public interface OnInitCallback {
        @MainThread
        void onSuccess();

        @MainThread
        void onFail();
    }

    public void setOnInitCallback(OnInitCallback onInitCallback) {
        this.onInitCallback = onInitCallback;
    }

    /**
     * Stays false until the posted outcome has run on the main thread, even if the worker thread
     * has already finished.
     */
    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    /**
     * 设置初始化后的状态
     *
     * @param isSuccess 是否初始化成功
     */
    private void setInitSuccess(final boolean isSuccess) {
        // Posting keeps the state changes, the callback and the dialog on the main thread.
        // Example: an attempt fails, so isInitRetry becomes true; the next init shows the dialog;
        // when success is posted the dialog is dismissed and isInitRetry becomes false.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                isInitSuccess = isSuccess;
                if (onInitCallback != null) {
                    if (isInitSuccess) onInitCallback.onSuccess();
                    else onInitCallback.onFail();
                }
                // The dialog is dismissed only when this outcome follows a retry attempt that
                // showed it.
                if (isInitRetry && initRetryLoading != null && initRetryLoading.isShowing())
                    initRetryLoading.dismiss();
                isInitRetry = !isSuccess;
            }
        });
    }
}
