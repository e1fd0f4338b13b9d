/*
 * Drives a staff-service conversation for one problem: it pages older messages, uploads an image
 * and then sends it as a message, sends typed messages, submits a score and closes a problem,
 * passing parsed results to IStaffServiceView. load() must run first, because it creates
 * loadingDialog and wrActivity, which the other methods read, starts the upload helper and
 * requests the first page. The stored problem id is read from SharedPfCS on each request.
 * Responses are parsed as Response<JsonElement> with CSLib.GSON, and failures surface through
 * MsgDialog once the activity is checked as still valid.
 */
package com.velvibex.cs.ui.staffservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.repository.upload.OnInitCallback;
import com.velvibex.cs.repository.upload.UpCallback;
import com.velvibex.cs.repository.upload.UpLoadPicU;
import com.velvibex.cs.repository.upload.UpProgress;
import com.velvibex.cs.repository.upload.UpResult;
import com.velvibex.cs.sdk.CSLib;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StaffServiceP extends BasePresenter<IStaffServiceView> {

    /**
     * One dialog is reused for upload percentages and for the "Loading..." text of send and score;
     * after an upload it stays open into sendMsg, which dismisses it when the reply arrives.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void load() {
        // The initial text is never shown as is: upload, send and score each set their own text
        // before showing the dialog.
        loadingDialog = new LoadingDialog(getActivity(), getActivity().getString(R.string.mts_cs_need_check_net_setting));
        // Callbacks reach the activity through this weak reference and check
        // ActivityU.isActivityValid before touching any UI.
        wrActivity = new WeakReference<>(getActivity());
        UpLoadPicU.init(getActivity());
        // The first page is requested with message id 0; later pages pass an older message id from
        // the caller.
        getPreviousMsgList(0);
    }

    private WeakReference<Activity> wrActivity;

    /**
     * 获取上一页的消息列表
     */
    public void getPreviousMsgList(long msgId) {
        // When offline, a dialog is shown and no request is sent, so the view gets no callback for
        // this page.
        if (!NetU.isNetOK(getActivity())) {
            new MsgDialog(getActivity()).show(getActivity().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }

        // The page size is fixed at 15, and onGetPreviousMsgList receives the same msgId and 15,
        // so the view can match a page to its request.
        ApiClient.getInstance().problemsMessageHistory(wrActivity.get(), SharedPfCS.getInstance().getProblemId(wrActivity.get()), msgId, 15, new OnResponse.OnResponseString(wrActivity.get()) {
            @Override
            public void onFailure(int code, String errorMessage) {
                LogU.e("getPreviousMsgList request fail, code = " + code + " ; msg = " + errorMessage);
                // Transport failures are always logged, but the dialog appears only while the
                // activity is valid.
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
            }

            @Override
            public void onResponse(String data) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }

                // An empty or non-JSON body, a null parse result and any exception while parsing
                // all end in the same generic data-fail dialog; a business failure shows the
                // server's own message instead.
                if (StringU.isNullOrEmpty(data) || !StringU.isJson(data)) {
                    dataFailNotify();
                    return;
                }
                try {
                    Response<JsonElement> response = CSLib.GSON.fromJson(data, new TypeToken<Response<JsonElement>>() {
                    }.getType());
                    if (response == null) {
                        dataFailNotify();
                        return;
                    }
                    if (!response.isSuccess()) {
                        LogU.e("getPreviousMsgList request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                        dataFailNotify(response.getMsg());
                        return;
                    }

                    // 数据为空或不是数组时，表示已没有更早的消息
                    if (response.getData().isJsonNull() || !response.getData().isJsonArray()) {
                        getView().onMsgListIsFinalTop();
                        return;
                    }

                    List<PMessage> list = CSLib.GSON.fromJson(response.getData(), new TypeToken<List<PMessage>>() {
                    }.getType());
                    // Any JSON array, including an empty one, is delivered as a page; only null or
                    // non-array data signals the top.
                    getView().onGetPreviousMsgList(msgId, 15, list);
                } catch (Exception e) {
                    dataFailNotify();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by every request for business failures; all callers check the activity's validity
     * before reaching it.
     */
    private void dataFailNotify(String msg) {
        new MsgDialog(wrActivity.get()).show(msg);
    }

    /**
     * Used only by the history request; send and score have their own variants with a different
     * string.
     */
    private void dataFailNotify() {
        LogU.e("getPreviousMsgList request fail, data is null");
        dataFailNotify(wrActivity.get().getString(R.string.mts_cs_problem_msg_data_fail));
    }


    /**
     * 上传图片完成并且发送到消息列表
     */
    public void upLoadAndSendImgMsg(File file) {
        if (!NetU.isNetOK(getActivity())) {
            new MsgDialog(getActivity()).show(getActivity().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }
        // When the upload helper is not ready, init is started again with a callback that
        // re-enters this method on success, so the same file is uploaded once init completes; an
        // init failure shows a dialog and nothing is uploaded.
        if (!UpLoadPicU.isInitSuccess()) {
            UpLoadPicU.setOnInitCallback(new OnInitCallback() {
                @Override
                public void onSuccess() {
                    if (!ActivityU.isActivityValid(wrActivity.get())) {
                        return;
                    }
                    upLoadAndSendImgMsg(file);
                }

                @Override
                public void onFail() {
                    if (!ActivityU.isActivityValid(wrActivity.get())) {
                        return;
                    }
                    new MsgDialog(wrActivity.get()).show(getActivity().getString(R.string.mts_cs_problem_create_upload_pic_init_fail));
                }
            });

            UpLoadPicU.init(wrActivity.get());
            return;
        }

        // The dialog starts at 0%, and each total-progress callback rewrites it, so a call with 40
        // shows "40%".
        loadingDialog.setLoadingText("0%");
        loadingDialog.show();
        // The callback is registered before upIts is called, so it is in place when progress and
        // results come back.
        UpLoadPicU.setUpCallback(new UpCallback() {
            @Override
            public void onOneProgress(Map<String, UpProgress> map) {
            }

            @Override
            public void onTotalPlusProgress(int progress) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                // runOnUiThread keeps the dialog update on the main thread, whichever thread the
                // upload helper calls back on.
                wrActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.setLoadingText(progress + "%");
                    }
                });
            }

            @Override
            public void onFinalResult(Map<String, UpResult> map) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                wrActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // picUrl stays empty unless an entry succeeded; if several succeed, the
                        // last one in the map's iteration order wins.
                        String picUrl = "";
                        for (String key : map.keySet()) {
                            UpResult upData = map.get(key);
                            if (upData == null) {
                                continue;
                            }
                            if (upData.isSuccess()) {
                                picUrl = upData.getSuccessInfo().getRemotePath();
                            }
                        }
                        if (StringU.isNullOrEmpty(picUrl)) {
                            loadingDialog.dismiss();
                            LogU.e("upload pic fail");
                            uploadPicFailNotify();
                        } else {
                            // Type 2 is the image message type documented on sendMsg. The dialog
                            // is still showing here, so sendMsg skips its 500 ms delay and
                            // switches the text straight to "Loading...".
                            sendMsg(2, picUrl);
                        }
                    }
                });
            }
        });

        // The upload helper takes a list of paths, so the single file is wrapped in a one-element
        // list.
        List<String> filePaths = new ArrayList<>();
        filePaths.add(file.getAbsolutePath());

        // 唯一Id：游戏用户Id_工单Id
        UpLoadPicU.upIts(wrActivity, CSLib.getInstance().getGameUId(wrActivity.get()) + "_" + SharedPfCS.getInstance().getProblemId(wrActivity.get()), filePaths);
    }

    private void uploadPicFailNotify() {
        dataFailNotify(wrActivity.get().getString(R.string.mts_cs_problem_create_upload_pic_fail));
    }

    /**
     * Set to true by either request callback; the delayed task started in sendMsg reads it to
     * decide whether the loading dialog is still needed.
     */
    private AtomicBoolean isSendMsgRequestCompletedNoNeedLoading = new AtomicBoolean(false);

    /**
     * 发送消息
     *
     * @param type 消息类型，2是图片
     * @param msg  消息内容或图片的远端路径
     */
    public void sendMsg(int type, String msg) {
        // When offline, a dialog still open from an image upload is dismissed before the network
        // warning is shown.
        if (!NetU.isNetOK(wrActivity.get())) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }

        loadingDialog.setLoadingText("Loading...");
        // If the dialog is not already open, as for a plain text send, showing it is postponed 500
        // ms: a reply within that time sets the flag, so the dialog never appears, while a slower
        // reply finds it showing and dismisses it.
        if (!loadingDialog.isShowing()) {
            isSendMsgRequestCompletedNoNeedLoading.set(false);
            // 避免网络速度过快弹窗一闪而过
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                        if (!isSendMsgRequestCompletedNoNeedLoading.get()) {
                            // 请求还未返回
                            // 开始显示
                            isSendMsgRequestCompletedNoNeedLoading.compareAndSet(true, false);

                            // The activity may have gone during the 500 ms wait.
                            if (!ActivityU.isActivityValid(wrActivity)) {
                                return;
                            }
                            loadingDialog.show();
                        }
                    }, 500);
        }

        // The request body is a small JSON string; type 2 with path p becomes {"t":2,"m":"p"}.
        JsonObject msgJsonObj = new JsonObject();
        msgJsonObj.addProperty("t", type);
        msgJsonObj.addProperty("m", msg);

        ApiClient.getInstance().problemsMessageSend(wrActivity.get(), SharedPfCS.getInstance().getProblemId(wrActivity.get()), msgJsonObj.toString(), new OnResponse.OnResponseString(wrActivity.get()) {
            @Override
            public void onFailure(int code, String errorMessage) {

                // The request is marked finished before any other check, so a pending delayed show
                // is skipped even on failure.
                isSendMsgRequestCompletedNoNeedLoading.compareAndSet(false, true);

                LogU.e("sendMsg request fail, code = " + code + " ; msg = " + errorMessage);
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
            }

            @Override
            public void onResponse(String data) {
                // Set before the validity check, so a late reply still stops the delayed dialog
                // from appearing.
                isSendMsgRequestCompletedNoNeedLoading.compareAndSet(false, true);

                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (StringU.isNullOrEmpty(data) || !StringU.isJson(data)) {
                    dataFailNotifySend();
                    return;
                }
                try {
                    Response<JsonElement> response = CSLib.GSON.fromJson(data, new TypeToken<Response<JsonElement>>() {
                    }.getType());
                    if (response == null) {
                        dataFailNotifySend();
                        return;
                    }
                    if (!response.isSuccess()) {
                        LogU.e("sendMsg request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                        dataFailNotify(response.getMsg());
                        return;
                    }

                    // Unlike the history request, sending expects data to be an object; null or
                    // any other shape counts as a send failure.
                    if (response.getData().isJsonNull() || !response.getData().isJsonObject()) {
                        dataFailNotifySend();
                        return;
                    }
                    JsonObject json = response.getData().getAsJsonObject();
                    PMessage pMessage = CSLib.GSON.fromJson(json, new TypeToken<PMessage>() {
                    }.getType());
                    // The view receives the message as parsed from the server's reply.
                    getView().onSendMsgSuccess(pMessage);
                } catch (Exception e) {
                    dataFailNotifySend();
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 提交评分
     */
    public void submitScore(int score) {
        // Unlike sendMsg, the score request shows its dialog at once, with no delay.
        if (!NetU.isNetOK(wrActivity.get())) {
            new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }

        loadingDialog.setLoadingText("Loading...");
        loadingDialog.show();
        ApiClient.getInstance().problemsScore(wrActivity.get(), SharedPfCS.getInstance().getProblemId(wrActivity.get()), score, new OnResponse.OnResponseString(wrActivity.get()) {
            @Override
            public void onFailure(int code, String errorMessage) {
                LogU.e("problemsScore request fail, code = " + code + " ; msg = " + errorMessage);
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
            }

            @Override
            public void onResponse(String data) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (StringU.isNullOrEmpty(data) || !StringU.isJson(data)) {
                    dataFailNotifyScore();
                    return;
                }
                try {
                    Response<JsonElement> response = CSLib.GSON.fromJson(data, new TypeToken<Response<JsonElement>>() {
                    }.getType());
                    if (response == null) {
                        dataFailNotifyScore();
                        return;
                    }
                    if (!response.isSuccess()) {
                        LogU.e("problemsScore request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                        dataFailNotify(response.getMsg());
                        return;
                    }

                    // Only the success flag is used; the view is given back the score that was
                    // submitted, and the response data is never read.
                    getView().onScoreSuccess(score);
                } catch (Exception e) {
                    dataFailNotifyScore();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭工单
     */
    public void closeProblem(long problemId) {
        // Closing does not use the stored problem id; it takes problemId from the caller. It stays
        // silent when offline or on transport failure, and only a business failure shows the
        // server's message, while the activity is still valid.
        if (!NetU.isNetOK(wrActivity.get())) {
            return;
        }

        ApiClient.getInstance().problemsClose(wrActivity.get(), problemId, new OnResponse.OnResponseString(wrActivity.get()) {
            @Override
            public void onFailure(int code, String errorMessage) {
                LogU.e("problemsClose fail, code = " + code + " ; errorMessage = " + errorMessage);
            }

            @Override
            public void onResponse(String data) {
                // Unlike the other handlers, the body is parsed without an empty or JSON check
                // first, so a bad body ends in the catch block with only a log line.
                try {
                    Response<JsonElement> response = CSLib.GSON.fromJson(data, new TypeToken<Response<JsonElement>>() {
                    }.getType());
                    if (response == null) {
                        LogU.e("problemsClose fail, response is null");
                        return;
                    }
                    if (!response.isSuccess()) {
                        LogU.e("problemsClose request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                        if (!ActivityU.isActivityValid(wrActivity)) {
                            return;
                        }
                        dataFailNotify(response.getMsg());
                        return;
                    }

                    LogU.d("problemsClose success");
                } catch (Exception e) {
                    LogU.e("problemsClose fail, json analysis error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Score failures reuse the send-failure string.
     */
    private void dataFailNotifyScore() {
        LogU.e("problemsScore request fail, data is null");
        dataFailNotify(wrActivity.get().getString(R.string.mts_cs_send_msg_fail));
    }

    private void dataFailNotifySend() {
        LogU.e("sendMsg request fail, data is null");
        dataFailNotify(wrActivity.get().getString(R.string.mts_cs_send_msg_fail));
    }

    /**
     * Nothing in this class calls this; whoever owns the presenter must call it when the screen is
     * finished.
     */
    public void releaseUpLoad() {
        UpLoadPicU.release();
    }
}
