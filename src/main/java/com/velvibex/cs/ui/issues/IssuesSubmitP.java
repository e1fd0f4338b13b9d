/*
 * Submits a support problem report: optional local pictures are uploaded first through UpLoadPicU,
 * then the text, time, detail and up to three returned picture URLs are sent with
 * ApiClient.problemsCreate. load must run before submit, because it sets the weak activity
 * reference and the loading dialog that the later steps use. Control flows from submit to
 * uploadPics (skipped when there are no pictures) to mergeSubmit, with upload progress and results
 * arriving in callbacks that post back to the UI thread. On success the new problem id is stored
 * in SharedPfCS and passed to the view's onSubmitSuccess. Failures end in a message dialog unless
 * the activity is no longer valid.
 */
package com.velvibex.cs.ui.issues;

import android.app.Activity;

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
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.repository.upload.OnInitCallback;
import com.velvibex.cs.repository.upload.UpCallback;
import com.velvibex.cs.repository.upload.UpLoadPicU;
import com.velvibex.cs.repository.upload.UpProgress;
import com.velvibex.cs.repository.upload.UpResult;
import com.velvibex.cs.sdk.CSLib;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IssuesSubmitP extends BasePresenter<IssuesSubmitView> {
    private LoadingDialog loadingDialog;
    /**
     * Held weakly so that pending upload and network callbacks do not keep the activity alive; the
     * callbacks check its validity before touching the UI.
     */
    private WeakReference<Activity> wrActivity;

    @Override
    public void load() {
        wrActivity = new WeakReference<>(getActivity());
        loadingDialog = new LoadingDialog(getActivity(), getActivity().getString(
                R.string.mts_cs_need_check_net_setting));
        // Starts uploader initialisation here; uploadPics starts it again if it has not succeeded
        // by the time pictures are sent.
        UpLoadPicU.init(getActivity());
    }

    public void submit(String text, long happenTime,
                       String problemDetail, List<String> upPicList){
        // A null or empty picture list skips uploading and submits with an empty URL list, which
        // leaves all three picture fields empty.
        if (upPicList == null || upPicList.isEmpty()) mergeSubmit(text, happenTime, problemDetail,
                 new ArrayList<>());
        else uploadPics(text, happenTime, problemDetail, upPicList);
    }

    private void uploadPics(String text, long happenTime, String problemDetail, List<String> pathList) {
        if (!NetU.isNetOK(wrActivity.get())) {
            new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(
                    R.string.mts_cs_need_check_net_setting));
            return;
        }
        // If the uploader is not ready, an init callback is registered and init is started again.
        // On success uploadPics runs from the top, re-checking the network, so the upload resumes
        // without the user submitting again.
        if (!UpLoadPicU.isInitSuccess()){
            UpLoadPicU.setOnInitCallback(new OnInitCallback() {
                @Override
                public void onSuccess() {
                    if (!ActivityU.isActivityValid(wrActivity.get())) return;
                    uploadPics(text, happenTime, problemDetail, pathList);
                }

                @Override
                public void onFail() {
                    if (!ActivityU.isActivityValid(wrActivity.get())) return;
                    new MsgDialog(wrActivity.get()).show(
                            getActivity().getString(R.string.mts_cs_problem_create_upload_pic_init_fail));
                }
            });
            UpLoadPicU.init(wrActivity.get());
            return;
        }
        //start
        loadingDialog.setLoadingText("0%");
        loadingDialog.show();
        UpCallback upCallback = new UpCallback() {
            @Override
            public void onTotalPlusProgress(int totalPercent) {
                if (!ActivityU.isActivityValid(wrActivity)) return;
                wrActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.setLoadingText(totalPercent + "%");
                    }
                });
            }

            @Override
            public void onOneProgress(Map<String, UpProgress> upProgressMap) {

            }

            @Override
            public void onFinalResult(Map<String, UpResult> upResultMap) {
                if (!ActivityU.isActivityValid(wrActivity)) return;
                wrActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        List<String> upPicUrlList = new ArrayList<>();
                        // Keeps only successful results. With three pictures where one fails, two
                        // remote paths go on and the report is still submitted; their order
                        // follows the result map's key iteration.
                        for (String key : upResultMap.keySet()){
                            UpResult upResult = upResultMap.get(key);
                            if (upResult == null || !upResult.isSuccess()) continue;
                            upPicUrlList.add(upResult.getSuccessInfo().getRemotePath());
                        }
                        // Submission is abandoned with the upload-failure message only when every
                        // picture failed.
                        if (upPicUrlList.isEmpty()){
                            LogU.e("upload pic list all fail");
                            uploadPicFailNotify(wrActivity);
                        }else    mergeSubmit(text, happenTime, problemDetail, upPicUrlList);
                    }
                });
            }
        };
        UpLoadPicU.setUpCallback(upCallback);
        // The game user id from CSLib is converted to a string and passed to the uploader along
        // with the local paths.
        UpLoadPicU.upIts(wrActivity, String.valueOf(CSLib.getInstance().getGameUId(wrActivity.get())), pathList);
    }

    public void releaseUpload(){
        UpLoadPicU.release();
    }

    private void mergeSubmit(String text, long happenTime, String problemDetail, List<String> upPicUrlList) {
        if (!NetU.isNetOK(wrActivity.get())) {
            new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(
                    R.string.mts_cs_need_check_net_setting));
            return;
        }
        loadingDialog.setLoadingText("Loading...");
        loadingDialog.show();
        String upPic1 = "";
        String upPic2 = "";
        String upPic3 = "";
        // Spreads the URLs over the three fixed request fields. Unused slots stay "" and URLs past
        // the third are dropped; for example, two URLs leave upPic3 as "".
        for (int i = 0; i< upPicUrlList.size(); i++){
            String upPicUrl = upPicUrlList.get(i);
            if (i == 0) upPic1 = upPicUrl;
            if (i == 1) upPic2 = upPicUrl;
            if (i == 2) upPic3 = upPicUrl;
        }
        ApiClient.getInstance().problemsCreate(wrActivity.get(),
                text, happenTime, problemDetail, upPic1, upPic2, upPic3, new OnResponse.OnResponseString(wrActivity.get()) {
                    @Override
                    public void onFailure(int code, String msg) {
                        // A request-level failure shows the generic service error, which differs
                        // from the create-failure message used for bad response bodies.
                        if (!ActivityU.isActivityValid(wrActivity.get())) return;
                        loadingDialog.dismiss();
                        new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
                    }

                    @Override
                    public void onResponse(String result) {
                        if (!ActivityU.isActivityValid(wrActivity)) return;
                        loadingDialog.dismiss();
                        // The body must be non-empty JSON before Gson parsing is attempted.
                        if (StringU.isNullOrEmpty(result) || !StringU.isJson(result)){
                            dataFailNotify(wrActivity);
                            return;
                        }
                        try {
                            Type type = new TypeToken<Response<JsonElement>>(){}.getType();
                            Response<JsonElement> response = CSLib.GSON.fromJson(result,type);
                            if (response == null) {
                                dataFailNotify(wrActivity);
                                return;
                            }
                            // A response that is not a success shows the server's own msg to the
                            // user instead of the generic text.
                            if (!response.isSuccess()){
                                LogU.e("problemsCreate request fail, code = "+
                                        response.getCode()+" ; msg = "+response.getMsg());
                                dataFailNotify(wrActivity, response.getMsg());
                                return;
                            }
                            // data must itself be JSON; it is then read as an object whose
                            // problem_id is taken as a long.
                            if (!StringU.isJson(response.getData())){
                                dataFailNotify(wrActivity);
                                return;
                            }
                            JsonObject data = response.getData().getAsJsonObject();
                            // A missing problem_id makes get return null and getAsLong throw,
                            // which the catch below turns into the generic failure message.
                            long problemId = data.get("problem_id").getAsLong();
                            SharedPfCS.getInstance().setProblemId(wrActivity.get(), problemId);
                            getView().onSubmitSuccess(problemId);
                        }catch (Exception e){
                            dataFailNotify(wrActivity);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows msg as given; both other failure helpers funnel into this one.
     */
    private void dataFailNotify(WeakReference<Activity> wrActivity, String msg) {
        new MsgDialog(wrActivity.get()).show(msg);
    }

    /**
     * Logs and then shows the generic create-failure text. It covers responses that are empty, not
     * JSON, unparsable, or have non-JSON data.
     */
    private void dataFailNotify(WeakReference<Activity> wrActivity) {
        LogU.e("problemsCreate request fail, data is null");
        dataFailNotify(wrActivity, wrActivity.get().getString(R.string.mts_cs_problem_create_fail));
    }

    /**
     * Called only when every picture upload failed.
     */
    private void uploadPicFailNotify(WeakReference<Activity> wrActivity) {
        dataFailNotify(wrActivity, wrActivity.get().getString(R.string.mts_cs_problem_create_upload_pic_fail));
    }
}
