/*
 * Presenter for a robot customer-service screen. On load it quietly fetches remote settings (a
 * robot icon URL and polling intervals) and stores them. It also offers three view-triggered
 * requests: the prologue question list, the user's existing problem record, and one FAQ entry by
 * id. Each of those three first checks the network, then shows the shared loading dialog. Its
 * callback confirms the activity is still valid before dismissing the dialog and passing the
 * result to IRobotView or showing a message dialog. load() must run before the other public
 * methods, because it creates the weak reference and dialog they use.
 */
package com.velvibex.cs.ui.robot;

import android.app.Activity;

import com.google.gson.JsonArray;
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
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.repository.http.poll.OnProblemInfoQueriedCallback;
import com.velvibex.cs.repository.http.poll.QueryUsersProblemOnce;
import com.velvibex.cs.repository.modle.FAQInfo;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.repository.modle.RobotIssuesItem;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.sdk.CSLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RobotP extends BasePresenter<IRobotView> {
    /**
     * Held weakly so a pending request does not keep the activity alive; every callback checks it
     * with ActivityU.isActivityValid before touching the UI.
     */
    private WeakReference<Activity> wrActivity;
    /**
     * Created in load() and shared by getPrologue, getIfHaveProblemInfo and getFAQ, which show it
     * before their request and dismiss it in their callbacks; getConfigs never shows it.
     */
    private LoadingDialog loadingDialog;

    public RobotP() {
    }

    @Override
    public void load() {
        // Must be assigned before getConfigs runs, since getConfigs reads the activity only
        // through this reference.
        wrActivity = new WeakReference<>(getActivity());
        loadingDialog = new LoadingDialog(getActivity(), getActivity().getString(R.string.mts_cs_need_check_net_setting));
        // The settings fetch runs without the loading dialog; the view learns its outcome only
        // through onGetConfigsSuccess or onGetConfigsFail.
        getConfigs();
    }
    //获取序言
    public void getPrologue() {
        // When offline the method returns before the loading dialog is shown, so there is nothing
        // to dismiss later.
        if (!NetU.isNetOK(getActivity())) {
            new MsgDialog(getActivity()).show(getActivity().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }
        loadingDialog.show();
        ApiClient.getInstance().getPrologue(new OnResponse.OnResponseString(getActivity()) {
            @Override
            public void onFailure(int code, String errorMessage) {
                // If the activity is gone the callback returns at once, leaving the dialog and
                // view untouched.
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                loadingDialog.dismiss();
                new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                loadingDialog.dismiss();
                // An empty body and a body that is not JSON both end in the generic prologue
                // failure dialog.
                if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                    dataFailNotify(wrActivity);
                    return;
                }
                try {
                    Response<JsonElement> responseData = CSLib.GSON.fromJson(response, new TypeToken<Response<JsonElement>>() {
                    }.getType());
                    if (responseData == null) {
                        dataFailNotify(wrActivity);
                        return;
                    }
                    // A well-formed reply flagged as failed shows the server's own msg text
                    // instead of the local failure string.
                    if (!responseData.isSuccess()) {
                        LogU.e("getPrologue request fail, code = " + responseData.getCode() + " ; msg = " + responseData.getMsg());
                        dataFailNotify(wrActivity, responseData.getMsg());
                        return;
                    }
                    // Data must be a JSON object; a JSON null or an array ends in the generic
                    // failure.
                    if (responseData.getData().isJsonNull() || !responseData.getData().isJsonObject()) {
                        dataFailNotify(wrActivity);
                        return;
                    }
                    // Expects data.content to be an array; a missing key or another type throws
                    // and is handled by the catch below.
                    JsonArray jsonArray = responseData.getData().getAsJsonObject().get("content").getAsJsonArray();
                    List<RobotIssuesItem> robotIssuesItemList = CSLib.GSON.fromJson(jsonArray, new TypeToken<List<RobotIssuesItem>>() {
                    }.getType());
                    if (robotIssuesItemList!=null&&!robotIssuesItemList.isEmpty()){
                        // Orders items ascending by their sort field before any numbering is
                        // assigned.
                        Collections.sort(robotIssuesItemList, new Comparator<RobotIssuesItem>() {
                            @Override
                            public int compare(RobotIssuesItem o1, RobotIssuesItem o2) {
                                return o1.getSort() - o2.getSort();
                            }
                        });
                        // Items with typeId "0" get issuesSort 0, the first other item gets 1, and
                        // each later item gets the previous item's value plus one. Example:
                        // typeIds "0","2","3" give 0,1,2, while "5","0","7" give 1,0,1, because
                        // counting restarts after a zero.
                        for (int i = 0; i < robotIssuesItemList.size(); i++) {
                            if (robotIssuesItemList.get(i).getTypeId().equals("0")){
                                robotIssuesItemList.get(i).setIssuesSort(0);
                            }else {
                                if (i == 0){
                                    robotIssuesItemList.get(i).setIssuesSort(1);
                                }else {
                                    robotIssuesItemList.get(i).setIssuesSort(robotIssuesItemList.get(i - 1).getIssuesSort() + 1);
                                }
                            }
                        }
                    }
                    // The list is wrapped as the single group of a nested list; a null or empty
                    // parse result is wrapped and passed on unchanged.
                    List<List<RobotIssuesItem>> tempData = new ArrayList<>();
                    tempData.add(robotIssuesItemList);
                    getView().showList(tempData);
                } catch (Exception e) {
                    dataFailNotify(wrActivity);
                    e.printStackTrace();
                }
            }
        });
    }
    //是否有用户的问题信息
    public void getIfHaveProblemInfo() {
        if (!NetU.isNetOK(getActivity())) {
            new MsgDialog(getActivity()).show(getActivity().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }
        loadingDialog.show();
        // Delegates to a one-shot query; each of its three outcomes dismisses the dialog, then
        // either forwards the ProblemInfo to the view or shows the failure text exactly as
        // supplied.
        QueryUsersProblemOnce.query(getActivity(), new OnProblemInfoQueriedCallback() {
            @Override
            public void onSuccess(ProblemInfo problemInfo) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                loadingDialog.dismiss();
                getView().onGetProblemInfo(problemInfo);
            }

            @Override
            public void onFail(String failInfo) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                loadingDialog.dismiss();
                new MsgDialog(wrActivity.get()).show(failInfo);
            }

            @Override
            public void onNetConnectFail(String failInfo) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                loadingDialog.dismiss();
                new MsgDialog(wrActivity.get()).show(failInfo);
            }
        });
    }
    //获取常见问题的信息
    public void getFAQ(final long id) {
        if (!NetU.isNetOK(getActivity())) {
            new MsgDialog(getActivity()).show(getActivity().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }
        loadingDialog.show();
        ApiClient.getInstance().getFaqById(id, new OnResponse.OnResponseString(getActivity()) {
            @Override
            public void onFailure(int code, String errorMessage) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                loadingDialog.dismiss();
                new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                loadingDialog.dismiss();
                // Local data problems here use the FAQ-specific failure string, not the prologue
                // one.
                if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                    dataFAQFailNotify(wrActivity);
                    return;
                }
                try {
                    Response<JsonElement> responseData = CSLib.GSON.fromJson(response, new TypeToken<Response<JsonElement>>() {
                    }.getType());
                    if (responseData == null) {
                        dataFAQFailNotify(wrActivity);
                        return;
                    }
                    // A server-flagged failure shows the server's msg through the same message
                    // helper the prologue path uses.
                    if (!responseData.isSuccess()) {
                        LogU.e("getFAQ request fail, code = " + responseData.getCode() + " ; msg = " + responseData.getMsg());
                        dataFailNotify(wrActivity, responseData.getMsg());
                        return;
                    }
                    if (responseData.getData().isJsonNull() || !responseData.getData().isJsonObject()) {
                        dataFAQFailNotify(wrActivity);
                        return;
                    }
                    // The data object is mapped directly to FAQInfo and handed to the view to open
                    // its page.
                    FAQInfo faqInfo = CSLib.GSON.fromJson(responseData.getData(), new TypeToken<FAQInfo>() {
                    }.getType());
                    getView().toFAQPage(faqInfo);
                } catch (Exception e) {
                    dataFAQFailNotify(wrActivity);
                    e.printStackTrace();
                }
            }
        });
    }
    //弹窗提示
    private void dataFailNotify(WeakReference<Activity> wrActivity, String msg) {
        new MsgDialog(wrActivity.get()).show(msg);
    }
    //获取序言异常
    private void dataFailNotify(WeakReference<Activity> wrActivity) {
        LogU.e("getPrologue request fail, data is null");
        dataFailNotify(wrActivity, wrActivity.get().getString(R.string.mts_cs_prologue_data_fail));
    }
    //获取问题信息异常
    private void dataProblemFailNotify(WeakReference<Activity> wrActivity) {
        LogU.e("getProblemsInfo request fail, data is null");
        dataFailNotify(wrActivity, wrActivity.get().getString(R.string.mts_cs_problem_data_fail));
    }
    //获取常见问题的信息异常
    private void dataFAQFailNotify(WeakReference<Activity> wrActivity) {
        LogU.e("getFAQ request fail, data is null");
        dataFailNotify(wrActivity, wrActivity.get().getString(R.string.mts_cs_faq_info_fail));
    }
    //获取配置
    private void getConfigs() {
        // When offline it only logs, so the view receives neither the success nor the failure
        // callback.
        if (!NetU.isNetOK(wrActivity.get())) {
            LogU.e("network is disconnect, please check it!");
            return;
        }
        ApiClient.getInstance().getConfigs(new OnResponse.OnResponseString(wrActivity.get()) {
            @Override
            public void onFailure(int code, String errorMessage) {
                // A transport failure is only logged; unlike the parsing failures below, the view
                // is not notified.
                LogU.e("getConfigs request fail : code = " + code + " ; errorMessage = " + errorMessage);
            }

            @Override
            public void onResponse(String response) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                if (StringU.isNullOrEmpty(response) || !StringU.isJson(response)) {
                    LogU.e("getConfigs request fail, data is null");
                    getView().onGetConfigsFail();
                    return;
                }
                try {
                    Response<JsonElement> responseData = CSLib.GSON.fromJson(response, new TypeToken<Response<JsonElement>>() {
                    }.getType());
                    if (responseData == null) {
                        LogU.e("getConfigs request fail, data is null");
                        getView().onGetConfigsFail();
                        return;
                    }
                    if (!responseData.isSuccess()) {
                        LogU.e("getConfigs request fail, code = " + responseData.getCode() + " ; msg = " + responseData.getMsg());
                        getView().onGetConfigsFail();
                        return;
                    }
                    if (responseData.getData().isJsonNull() || !responseData.getData().isJsonObject()) {
                        LogU.e("getConfigs request fail, data is null");
                        getView().onGetConfigsFail();
                        return;
                    }

                    JsonObject data = responseData.getData().getAsJsonObject();
                    // The icon is optional: ROBOT_ICON_URL is overwritten only when the key holds
                    // a non-null value, otherwise its earlier value stays.
                    if (data.has("icon")) {
                        JsonElement iconElement = data.get("icon");
                        if (iconElement != null && !iconElement.isJsonNull()) {
                            CSConfig.ROBOT_ICON_URL = iconElement.getAsString();
                        }
                    }

                    // Interval settings must be a JSON array; anything else reports failure to the
                    // view even if the icon was already stored.
                    JsonElement intervalElement = responseData.getData().getAsJsonObject().get("interval");
                    if (StringU.isJsonArray(intervalElement)) {
                        // Both arrays start from the stored values, so any key missing from the
                        // response keeps its previous setting. Slots 0 to 2 hold periods in
                        // milliseconds and slots 3 and 4 hold limits.
                        long[] problemPollConfigs = SharedPfCS.getInstance().getDefaultPollProblemConfigs();
                        long[] messagePollConfigs = SharedPfCS.getInstance().getDefaultPollMsgListConfigs();
                        JsonArray jsonArray = intervalElement.getAsJsonArray();
                        for (JsonElement typeElement : jsonArray) {
                            if (typeElement.isJsonNull() || !typeElement.isJsonObject()) {
                                continue;
                            }
                            JsonObject jsonObject = typeElement.getAsJsonObject();
                            // For flag "problem", the k value picks the slot. Periods arrive in
                            // seconds and are multiplied by 1000, so v=5 becomes 5000 ms, while
                            // up_limit and up_up_limit are copied unchanged.
                            if (jsonObject.has("flag") && !jsonObject.get("flag").isJsonNull() && jsonObject.get("flag").getAsString().equals("problem")) {
                                if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("period_default") && jsonObject.has("v")) {
                                    problemPollConfigs[0] = jsonObject.get("v").getAsLong() * 1000;
                                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("period_up") && jsonObject.has("v")) {
                                    problemPollConfigs[1] = jsonObject.get("v").getAsLong() * 1000;
                                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("period_up_up") && jsonObject.has("v")) {
                                    problemPollConfigs[2] = jsonObject.get("v").getAsLong() * 1000;
                                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("up_limit") && jsonObject.has("v")) {
                                    problemPollConfigs[3] = jsonObject.get("v").getAsLong();
                                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("up_up_limit") && jsonObject.has("v")) {
                                    problemPollConfigs[4] = jsonObject.get("v").getAsLong();
                                }
                            }
                            // The same key-to-slot mapping applies to flag "message"; entries with
                            // any other flag, or no flag, leave both arrays unchanged.
                            if (jsonObject.has("flag") && !jsonObject.get("flag").isJsonNull() && jsonObject.get("flag").getAsString().equals("message")) {
                                if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("period_default") && jsonObject.has("v")) {
                                    messagePollConfigs[0] = jsonObject.get("v").getAsLong() * 1000;
                                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("period_up") && jsonObject.has("v")) {
                                    messagePollConfigs[1] = jsonObject.get("v").getAsLong() * 1000;
                                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("period_up_up") && jsonObject.has("v")) {
                                    messagePollConfigs[2] = jsonObject.get("v").getAsLong() * 1000;
                                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("up_limit") && jsonObject.has("v")) {
                                    messagePollConfigs[3] = jsonObject.get("v").getAsLong();
                                } else if (jsonObject.has("k") && jsonObject.get("k").getAsString().equals("up_up_limit") && jsonObject.has("v")) {
                                    messagePollConfigs[4] = jsonObject.get("v").getAsLong();
                                }
                            }
                        }
                        // Both arrays are saved only after the whole loop finishes, and success is
                        // reported after saving.
                        SharedPfCS.getInstance().setPollProblemConfigs(wrActivity.get(), problemPollConfigs);
                        SharedPfCS.getInstance().setPollMsgListConfigs(wrActivity.get(), messagePollConfigs);
                        getView().onGetConfigsSuccess();
                    } else {
                        getView().onGetConfigsFail();
                    }
                } catch (Exception e) {
                    LogU.e("getConfigs request fail, json analysis is fail");
                    getView().onGetConfigsFail();
                    e.printStackTrace();
                }
            }
        });
    }
}
