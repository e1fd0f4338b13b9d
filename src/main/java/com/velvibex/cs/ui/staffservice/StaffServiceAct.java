/*
 * Shows a chat between the user and support staff about one problem, which arrives in the intent
 * extra "problem_info". loadData checks the problem's status and score to choose between the
 * message input, the star rating bar, or an error dialog. It then asks the presenter to load
 * messages, and the presenter reports back through the IStaffServiceView callbacks. The first page
 * sets the cursor for paging older messages and starts a poll for newer ones. Every batch is
 * merged into problemAndMsgList, deduplicated by msgId and sorted in ascending order. The poll is
 * released in onStop and started again in onRestart, and leaving the screen while the status is 3
 * asks the presenter to close the problem.
 */
package com.velvibex.cs.ui.staffservice;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseBindPActivity;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.custom.SmoothScrollLinearLayoutManager;
import com.velvibex.cs.custom.StarGradeView;
import com.velvibex.cs.repository.http.poll.OnNewMsgListQueriedCallback;
import com.velvibex.cs.repository.http.poll.QueryNewMsgListPoll;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.tools.luban.OnCompressListener;
import com.velvibex.cs.tools.matisse.Matisse;
import com.velvibex.cs.tools.matisse.MimeType;
import com.velvibex.cs.tools.matisse.engine.impl.GlideEngine;
import com.velvibex.cs.ui.staffservice.adapter.StaffServiceChatRVAdapter;
import com.velvibex.cs.utils.ImageU;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StaffServiceAct extends BaseBindPActivity implements IStaffServiceView {

    /**
     * Lets onActivityResult pick out the gallery result; all other results go to the permission
     * helper.
     */
    private static final int CODE_GALLERY_REQUEST = 5001;
    /**
     * Created lazily by startNewMsgPollIfNeed and null until then, which is why every lifecycle
     * hook and callback null-checks it.
     */
    private QueryNewMsgListPoll queryNewMsgListPoll;
    /**
     * Built only at the end of loadData, so it stays null when loadData returns early on an
     * unusable problem; the upload click and the result handlers check for that.
     */
    private AndroidPermissionRequest androidPermissionRequest;  // 权限申请类对象

    /**
     * Set in initPresenter and used for every request below (load, paging, sending, scoring,
     * closing, uploading).
     */
    private StaffServiceP staffServiceP;

    // 下拉刷新控件
    private SwipeRefreshLayout srl_mts_cs_staff_service_content;
    // 标题栏的View：返回控件
    private LinearLayout ll_mts_cs_title_back;
    // 标题栏的View：标题
    private TextView tv_mts_cs_title_back_name;

    // 标题栏的View：未读取的消息
    private TextView tv_mts_cs_is_have_unread_msg;
    // 抬头问题
    private ProblemInfo problemInfo;
    // 聊天内容
    private RecyclerView rv_mts_cs_staff_service_content;
    /**
     * The adapter holds problemAndMsgList itself, so each change to the list must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private StaffServiceChatRVAdapter staffServiceChatRVAdapter;
    // 底部框架
    private FrameLayout fl_mts_cs_staff_service_bottom;
    // 底部框架：输入区
    private RelativeLayout layout_mts_cs_staff_service_send;
    private LinearLayout ll_mts_cs_upload_pic;
    private EditText edt_mts_cs_send_content;
    private Button btn_mts_cs_send;
    // 底部框架：评价区
    private LinearLayout layout_mts_cs_staff_service_evaluate;
    /**
     * Switched to integer marks in initViews, so the star listener is meant to receive whole star
     * counts.
     */
    private StarGradeView stars_comment_score_show;
    // 评分弹窗确认时提交的分数（最近一次选择的星级）
    private int pendingScore;

    // 下一次向上拉取消息的指定最早一条msg的id值
    private long nextPreviousByMsgId = 0;
    // 当前拉取到的最新msg的id值
    private long topNewMsgId = 0;

    /**
     * 界面显示的列表：问题抬头及消息
     */
    private List<ProblemAndMsg> problemAndMsgList = new ArrayList<>();

    /**
     * ======================================================================
     * 配置区域
     * ======================================================================
     */

    @Override
    public BasePresenter initPresenter() {
        // Stores the presenter in the field and returns the same instance, so the base class and
        // this activity work with one presenter object.
        return staffServiceP = new StaffServiceP();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_cs_act_staff_service);
    }

    @Override
    public void initViews() {
        ll_mts_cs_title_back = (LinearLayout) findViewById(R.id.ll_mts_cs_title_back);
        tv_mts_cs_title_back_name = (TextView) findViewById(R.id.tv_mts_cs_title_back_name);
        tv_mts_cs_title_back_name.setText(R.string.mts_cs_staff_service);
        tv_mts_cs_is_have_unread_msg = (TextView) findViewById(R.id.tv_mts_cs_is_have_unread_msg);

        // 内容区域的Views的初始化
        srl_mts_cs_staff_service_content = (SwipeRefreshLayout) findViewById(R.id.srl_mts_cs_staff_service_content);
        // Pull-down is enabled so the user can page in older messages through the refresh
        // listener.
        srl_mts_cs_staff_service_content.setEnabled(true);
        rv_mts_cs_staff_service_content = (RecyclerView) findViewById(R.id.rv_mts_cs_staff_service_content);

        // 底部框架区域的Views的初始化
        fl_mts_cs_staff_service_bottom = (FrameLayout) findViewById(R.id.fl_mts_cs_staff_service_bottom);
        // 底部聊天输入按钮区域的Views的初始化
        layout_mts_cs_staff_service_send = (RelativeLayout) findViewById(R.id.layout_mts_cs_staff_service_send);
        layout_mts_cs_staff_service_evaluate = (LinearLayout) findViewById(R.id.layout_mts_cs_staff_service_evaluate);
        // 聊天输入区域的Views的初始化
        ll_mts_cs_upload_pic = (LinearLayout) findViewById(R.id.ll_mts_cs_upload_pic);
        // The image upload entry is always shown; the permission check happens only when it is
        // tapped.
        ll_mts_cs_upload_pic.setVisibility(View.VISIBLE);
        edt_mts_cs_send_content = (EditText) findViewById(R.id.edt_mts_cs_send_content);
        btn_mts_cs_send = (Button) findViewById(R.id.btn_mts_cs_send);
        // 底部评价区域的Views的初始化
        stars_comment_score_show = (StarGradeView) findViewById(R.id.stars_comment_score_show);
        stars_comment_score_show.setIntegerMark(true);

        // 初始化RecyclerView相关信息(布局、适配器)
        rv_mts_cs_staff_service_content.setLayoutManager(new SmoothScrollLinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        // Nested scrolling is turned off so the list scrolls by itself, and a fixed size is
        // declared because content changes do not resize the RecyclerView.
        rv_mts_cs_staff_service_content.setNestedScrollingEnabled(false);
        rv_mts_cs_staff_service_content.setHasFixedSize(true);
        // 适配器
        staffServiceChatRVAdapter = new StaffServiceChatRVAdapter(this, problemAndMsgList);
        // Tapping any chat row ignores the row and its data; it only hides the soft keyboard when
        // some view holds focus.
        staffServiceChatRVAdapter.setOnItemClick(new OnItemClick<ProblemAndMsg>() {
            @Override
            public void onClick(int position, View view, ProblemAndMsg problemAndMsg) {
                View view_ = getCurrentFocus();
                if (view_ != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view_.getWindowToken(), 0);
                }
            }
        });
        rv_mts_cs_staff_service_content.setAdapter(staffServiceChatRVAdapter);
    }

    @Override
    public void loadData() {
        // With no extra, problemInfo keeps its earlier value, which is null on a freshly created
        // activity.
        Serializable extra = getIntent().getSerializableExtra("problem_info");
        if (extra != null) {
            problemInfo = (ProblemInfo) extra;
        }
        // A missing problem or status 0, 2 or 4 hides both bottom areas, shows an error dialog and
        // returns before the presenter load and the permission helper setup.
        if (problemInfo == null
                || problemInfo.getStatus() == 0
                || problemInfo.getStatus() == 2
                || problemInfo.getStatus() == 4
        ) {
            layout_mts_cs_staff_service_send.setVisibility(View.GONE);
            layout_mts_cs_staff_service_evaluate.setVisibility(View.GONE);
            new MsgDialog(this).show(getString(R.string.mts_cs_problem_data_fail));
            return;
        }
        // Status 1 shows the input area, and status 3 with score 0 shows the rating bar. Status 3
        // with a nonzero score is handled like the error case and returns. Any other status keeps
        // the layout's default visibility and goes on to load.
        if (problemInfo.getStatus() == 1) {
            layout_mts_cs_staff_service_send.setVisibility(View.VISIBLE);
            layout_mts_cs_staff_service_evaluate.setVisibility(View.GONE);
        } else if (problemInfo.getStatus() == 3) {
            if (problemInfo.getScore() == 0) {
                layout_mts_cs_staff_service_send.setVisibility(View.GONE);
                layout_mts_cs_staff_service_evaluate.setVisibility(View.VISIBLE);
            } else {
                layout_mts_cs_staff_service_send.setVisibility(View.GONE);
                layout_mts_cs_staff_service_evaluate.setVisibility(View.GONE);
                new MsgDialog(this).show(getString(R.string.mts_cs_problem_data_fail));
                return;
            }
        }

        // 其他数据
        staffServiceP.load();

        // The helper gets two sets of dialog texts: one for a normal refusal and one used once
        // permission has been refused twice.
        androidPermissionRequest = new AndroidPermissionRequest();
        androidPermissionRequest.setDialogMsg(getString(R.string.mt_cs_permission_notice_content)); // 弹窗内容
        androidPermissionRequest.setDialogTitle(getString(R.string.mt_cs_permission_notice_title)); // 弹窗标题
        androidPermissionRequest.setDialogBtnOK(getString(R.string.mt_cs_permission_notice_btn_ok));
        androidPermissionRequest.setDialogBtnCancel(getString(R.string.mt_cs_permission_notice_btn_cancel));
        // 两次权限拒绝依旧请求权限时弹出框的内容及按钮文字
        androidPermissionRequest.setDialogMsgTextForTwiceReject(adaptMsgTextForTwiceReject()); // 弹窗内容
        androidPermissionRequest.setDialogTitleTextForTwiceReject(getString(R.string.mt_cs_permission_notice_title_for_twice)); // 弹窗标题
        androidPermissionRequest.setDialogBtnOKTextForTwiceReject(getString(R.string.mt_cs_permission_notice_btn_ok_for_twice));
        androidPermissionRequest.setDialogBtnCancelTextForTwiceReject(getString(R.string.mt_cs_permission_notice_btn_cancel_for_twice));
    }

    // 两次拒绝后的提示内容，含%s时填入游戏名
    private String adaptMsgTextForTwiceReject() {
        // When the text contains %s, the game name is substituted with String.format, so
        // "...%s..." becomes "...<game name>..."; text without a placeholder is returned
        // unchanged.
        String msg = getString(R.string.mt_cs_permission_notice_content_for_twice);
        if (msg.contains("%s")) {
            return String.format(msg, CSLib.getInstance().getGameName());
        } else {
            return msg;
        }
    }

    @Override
    public void setViewsEvent() {
        // 标题栏返回按钮事件处理
        ll_mts_cs_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                onBackPressed();
            }
        });
        // 下划刷新事件监听处理
        srl_mts_cs_staff_service_content.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When the first list item has msgId -100, the refresh is cancelled and a loading
                // dialog is shown for 2000 ms instead of requesting more. Otherwise older messages
                // are requested by the current cursor. While nextPreviousByMsgId is still 0, the
                // reply is treated as the first page.
                if (problemAndMsgList != null
                        && problemAndMsgList.size() > 0
                        && problemAndMsgList.get(0).getMsgId() == -100L) {
                    srl_mts_cs_staff_service_content.setRefreshing(false);
                    new LoadingDialog(StaffServiceAct.this).show(2000);
                    return;
                }
                srl_mts_cs_staff_service_content.setRefreshing(true);
                staffServiceP.getPreviousMsgList(nextPreviousByMsgId);
            }
        });
        // 上传图片点击事件
        ll_mts_cs_upload_pic.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The helper is null when loadData stopped early, and in that case the tap only
                // logs an error.
                if (androidPermissionRequest != null) {
                    // READ_MEDIA_IMAGES is requested only when both the app's target SDK and the
                    // device are at 33 or higher. For example, target 32 on an API 34 device still
                    // asks for READ_EXTERNAL_STORAGE.
                    int targetSdkVersion = getApplicationInfo().targetSdkVersion;
                    String[] necessaryPermissionArr = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    if (targetSdkVersion >= 33
                            && Build.VERSION.SDK_INT >= 33) {
                        necessaryPermissionArr = new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES
                        };

                    }
                    LogCatU.i("聊天页，necessaryPermissionArr = " + Arrays.toString(necessaryPermissionArr)
                            + "; targetSdkVersion = " + targetSdkVersion);
                    // Once every permission is granted, Matisse opens for a single JPEG or PNG
                    // with no camera capture, and its result comes back to onActivityResult under
                    // CODE_GALLERY_REQUEST. A partial grant does nothing.
                    androidPermissionRequest.requestNecessaryPermissionArr(StaffServiceAct.this, necessaryPermissionArr,
                            new AndroidPermissionRequest.OnPermissionResult() {
                                @Override
                                public void onTotalSuccess() { // 权限允许
                                    // 调用Matisse相册功能
                                    Matisse.from(StaffServiceAct.this)
                                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                                            .countable(true)
                                            .maxSelectable(1)
                                            .capture(false)
                                            .showSingleMediaType(true)
                                            .originalEnable(false)
                                            .autoHideToolbarOnSingleTap(true)
                                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                            .thumbnailScale(0.5f)
                                            .imageEngine(new GlideEngine())
                                            .theme(R.style.Matisse_Dracula)
                                            .forResult(CODE_GALLERY_REQUEST);
                                }

                                @Override
                                public void onPartFailed(String[] successPermissionArr, String[] failedPermissionArr) {
                                }
                            });
                } else {
                    LogU.e("AndroidPermissionRequest object is null!!!");
                }
            }
        });
        // 发送按钮点击事件
        btn_mts_cs_send.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Empty input shows a prompt instead of calling the presenter. The field is
                // cleared only in onSendMsgSuccess, so the text stays in place until a send
                // succeeds.
                String trim = edt_mts_cs_send_content.getText().toString();
                if (StringU.isNullOrEmpty(trim)) {
                    new MsgDialog(StaffServiceAct.this).show(getString(R.string.mts_cs_please_input_msg_text));
                    return;
                }
                staffServiceP.sendMsg(1, trim);
            }
        });
        // 发送消息的文本变化事件
        edt_mts_cs_send_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The send button's background swaps between two drawables depending on whether
                // the field holds any text.
                if (StringU.isNotNullOrEmpty(edt_mts_cs_send_content.getText().toString())) {
                    btn_mts_cs_send.setBackgroundResource(R.drawable.mts_cs_gray_dark_radius_05_selector);
                } else {
                    btn_mts_cs_send.setBackgroundResource(R.drawable.mts_cs_gray_radius_05);
                }
                // Input longer than MAX_MSG_CONTENT_LENGTH shows the limit notice and keeps only
                // the first MAX_MSG_CONTENT_LENGTH characters. The cursor is then moved to the
                // end. setText fires this listener again, but the length then equals the limit, so
                // the notice does not repeat.
                if (charSequence.length() > CSConfig.MAX_MSG_CONTENT_LENGTH) {
                    showInputLimitNotice();
                    // 截取字符数量
                    edt_mts_cs_send_content.setText(charSequence.subSequence(0, CSConfig.MAX_MSG_CONTENT_LENGTH));
                    // 光标移到最后
                    edt_mts_cs_send_content.setSelection(edt_mts_cs_send_content.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        /**
         * 星级评分View，点击事件监听（弹出是否提交评分的弹窗，在弹窗中执行提交动作）
         */
        final TwoBtnNoticeDialog scoreSubmitDialog = new TwoBtnNoticeDialog(this);
        // One dialog instance is shared by all star changes, which lets later changes update it
        // while it is open.
        scoreSubmitDialog.setBtnText(getString(R.string.mts_cs_common_cancel), getString(R.string.mts_cs_common_sure));
        stars_comment_score_show.setOnStarChangeListener(new StarGradeView.OnStarChangeListener() {
            @Override
            public void onStarChange(float starCount) {
                // A count of 0 becomes 1 and the float is truncated to an int, so 0 gives 1 and
                // 4.0 gives 4. The value goes to pendingScore before the showing-check, so
                // repeated changes while the dialog is open only update its text and the stored
                // score.
                starCount = starCount == 0 ? 1 : starCount;
                final int score = (int) starCount;
                pendingScore = score;
                scoreSubmitDialog.setContent(String.format(getString(R.string.mts_cs_click_sure_submit_score), String.valueOf(score)));
                if (scoreSubmitDialog.isShowing()) {
                    return;
                }
                scoreSubmitDialog.show(new TwoBtnNoticeDialog.OnDialogClick() {
                    @Override
                    public void onRightBtnClick() {
                        // Reads pendingScore when confirm is pressed, so the last star value
                        // chosen is submitted, not the one that opened the dialog.
                        staffServiceP.submitScore(pendingScore);
                    }

                    @Override
                    public void onLeftBtnClick() {
                    }
                });
            }
        });
    }

    /**
     * 弹窗提示用户输入超出限制信息
     */
    private void showInputLimitNotice() {
        String formatStr = getString(R.string.mts_cs_msg_content_input_limit);
        // Fills the limit into the localized text so the notice tells the user the maximum length.
        new MsgDialog(this).show(String.format(formatStr, CSConfig.MAX_MSG_CONTENT_LENGTH));
    }


    /**
     * ======================================================================
     * 交互及回调接口接收
     * ======================================================================
     */

    @Override
    public void onLoadDataFail() {
        // A failed load leaves the screen through onBackPressed, so the close-problem check still
        // runs.
        onBackPressed();
    }

    @Override
    public void onGetPreviousMsgList(long previousByMsgId, int limit, List<PMessage> msgList) {
        // The spinner is stopped before the empty check, so an empty or null reply also ends the
        // refresh.
        srl_mts_cs_staff_service_content.setRefreshing(false);
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        long newMsgListPollStartMsgId = 0;
        // On the first page, the first element's id becomes the poll's start id. On every page,
        // the last element's id becomes the cursor for the next older request.
        if (previousByMsgId == 0) {
            // 若是初始化刚进入页面拉下来的，拉取最新消息的起始点为本次拉下来的第一条消息Id
            newMsgListPollStartMsgId = msgList.get(0).getMsgId();
        }
        nextPreviousByMsgId = msgList.get(msgList.size() - 1).getMsgId();
        // The cursor is clamped to at least 1, so 0, which marks the first load, is never sent
        // again. A last id of 0 or -5 becomes 1.
        if (nextPreviousByMsgId <= 1) {
            nextPreviousByMsgId = 1;
        }
        // New messages are merged and the list is re-sorted before the adapter is notified.
        addPMessageListToUIList(msgList);
        if (staffServiceChatRVAdapter != null) {
            staffServiceChatRVAdapter.notifyDataSetChanged();
            if (!problemAndMsgList.isEmpty()) {
                // The first load scrolls to the last row. An older page scrolls to msgList.size()
                // - 1 + 4, so 10 older messages give position 13; this count is taken before
                // duplicates are dropped.
                if (previousByMsgId == 0) {
                    // 首次初始化进页面拉取消息列表，滚动到底部消息
                    rv_mts_cs_staff_service_content.scrollToPosition(problemAndMsgList.size() - 1);
                } else {
                    // 下拉加载更早的消息后，滚动到指定位置
                    int fixedPosition = msgList.size() - 1 + 4;
                    rv_mts_cs_staff_service_content.scrollToPosition(fixedPosition);
                }
            }
        }

        // 首次初始化进页面拉取消息列表后，开始轮询拉取新消息
        if (previousByMsgId == 0) {
            // The new-message poll is started only after the first page, using that page's first
            // message id.
            startNewMsgPollIfNeed(newMsgListPollStartMsgId);
        }
    }

    /**
     * Statuses 2, 3 and 4 release any existing poll and return without polling. Otherwise the poll
     * is created once with the given start id and started if it is not already running.
     * onGetPreviousMsgList passes the first page's id, and onMsgListIsFinalTop passes 0.
     */
    private void startNewMsgPollIfNeed(long newMsgListPollStartMsgId) {
        if (problemInfo.getStatus() == 4
                || problemInfo.getStatus() == 3
                || problemInfo.getStatus() == 2
        ) {
            if (queryNewMsgListPoll != null) {
                queryNewMsgListPoll.release();
            }
            return;
        }
        if (queryNewMsgListPoll == null) {
            queryNewMsgListPoll = new QueryNewMsgListPoll(this, newMsgListPollStartMsgId, new OnNewMsgListQueriedCallback() {
                @Override
                public void onSuccess(long laterByMsgId, int limit, List<PMessage> msgList) {
                    // Every callback except onProblemClose returns at once when the activity is no
                    // longer valid.
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }
                    if (queryNewMsgListPoll != null) {
                        // The next poll continues after the last message of this batch, so nothing
                        // is fetched twice from the same point.
                        queryNewMsgListPoll.setNextLaterByMsgId(msgList.get(msgList.size() - 1).getMsgId());
                    }
                    addPMessageListToUIList(msgList);
                    if (staffServiceChatRVAdapter != null) {
                        staffServiceChatRVAdapter.notifyDataSetChanged();
                        if (!problemAndMsgList.isEmpty()) {
                            rv_mts_cs_staff_service_content.smoothScrollToPosition(problemAndMsgList.size() - 1);
                        }
                    }
                    if (queryNewMsgListPoll != null) {
                        // Success calls checkResetNewMsgPollRule, while failure, network failure
                        // and no new data call checkChangeNewMsgPollRule.
                        queryNewMsgListPoll.checkResetNewMsgPollRule();
                    }
                }

                @Override
                public void onFail(String content) {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }
                    if (queryNewMsgListPoll != null) {
                        queryNewMsgListPoll.checkChangeNewMsgPollRule();
                    }
                }

                @Override
                public void onNetConnectFail(String content) {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }
                    if (queryNewMsgListPoll != null) {
                        queryNewMsgListPoll.checkChangeNewMsgPollRule();
                    }
                }

                @Override
                public void onNoNewData() {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }
                    if (queryNewMsgListPoll != null) {
                        queryNewMsgListPoll.checkChangeNewMsgPollRule();
                    }
                }

                @Override
                public void onProblemClose(int problemStatus) {
                    // Stores the new status, swaps the input area for the rating bar and releases
                    // the poll. A later back press then closes the problem only if this status is
                    // 3.
                    problemInfo.setStatus(problemStatus);
                    layout_mts_cs_staff_service_send.setVisibility(View.GONE);
                    layout_mts_cs_staff_service_evaluate.setVisibility(View.VISIBLE);
                    if (queryNewMsgListPoll != null) {
                        LogU.d("queryNewMsgListPoll onProblemClose release");
                        queryNewMsgListPoll.release();
                    }
                }

                @Override
                public void onProblemRefuse(int problemStatus) {
                    if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                        return;
                    }
                    // Shows the rejection notice for 4000 ms and leaves the screen when the dialog
                    // is cancelled. The poll is released right away, without waiting for the
                    // dialog.
                    new MsgDialog(StaffServiceAct.this).setDurationMillis(4000)
                            .show(getString(R.string.mts_cs_your_problem_is_rejected))
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    onBackPressed();
                                }
                            });
                    if (queryNewMsgListPoll != null) {
                        LogU.d("queryNewMsgListPoll onProblemRefuse release");
                        queryNewMsgListPoll.release();
                    }
                }
            });
        }
        // Runs both for a freshly created poll and for one kept from an earlier call; a poll that
        // is already running is left alone.
        if (!queryNewMsgListPoll.isStart()) {
            queryNewMsgListPoll.start();
        }
    }

    @Override
    public void onSendMsgSuccess(PMessage pMessage) {
        // A null message is ignored. Otherwise the input is cleared, the message is added unless
        // its msgId is already listed, the list scrolls to the end, and the poll's rule is reset.
        if (pMessage == null) {
            return;
        }
        edt_mts_cs_send_content.setText("");
        addProblemAndMsgToUIList(new ProblemAndMsg(pMessage));

        if (staffServiceChatRVAdapter != null) {
            staffServiceChatRVAdapter.notifyDataSetChanged();
            if (!problemAndMsgList.isEmpty()) {
                rv_mts_cs_staff_service_content.smoothScrollToPosition(problemAndMsgList.size() - 1);
            }
        }
        if (queryNewMsgListPoll != null) {
            queryNewMsgListPoll.checkResetNewMsgPollRule();
        }
    }

    @Override
    public void onMsgListIsFinalTop() {
        // Reaching the oldest message adds the problem itself as a list item, sorted by msgId
        // together with the messages. The poll is then started with start id 0. This covers the
        // case where onGetPreviousMsgList returned early on an empty first page.
        srl_mts_cs_staff_service_content.setRefreshing(false);
        if (problemInfo != null) {
            addProblemAndMsgToUIList(new ProblemAndMsg(problemInfo));
        }
        if (staffServiceChatRVAdapter != null) {
            staffServiceChatRVAdapter.notifyDataSetChanged();
        }
        if (!problemAndMsgList.isEmpty()) {
            startNewMsgPollIfNeed(0);
        }
    }

    @Override
    public void onScoreSuccess(int score) {
        // Saves the score locally, shows the completion notice for 4000 ms and leaves the screen
        // when it is cancelled.
        problemInfo.setScore(score);
        new MsgDialog(this).setDurationMillis(4000)
                .show(getString(R.string.mts_cs_evaluate_complete))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onBackPressed();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The close check runs before super, so the presenter request is made before the activity
        // finishes.
        checkIfUserCanCloseProblem();
        super.onBackPressed();
    }

    private void checkIfUserCanCloseProblem() {
        if (problemInfo == null) {
            return;
        }
        // Only status 3 leads to a closeProblem request when leaving.
        if (problemInfo.getStatus() == 3) {
            staffServiceP.closeProblem(problemInfo.getProblemId());
        }
    }

    /**
     * 权限申请结果交给权限申请类处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are forwarded to the helper, which calls the onTotalSuccess or onPartFailed
        // callback given when the request was made.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (androidPermissionRequest != null) {
            androidPermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        } else {
            LogU.e("AndroidPermissionRequest object is null!!!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK gallery result compresses the picked paths into the support pictures folder and
        // uploads the compressed file through the presenter. Compression errors are only logged.
        // The method returns even when data is null, so OK gallery results never reach the
        // permission helper, while cancelled gallery results fall through to it.
        if (requestCode == CODE_GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<String> pathList = Matisse.obtainPathResult(data);
                ImageU.compressImg(this, CSConfig.getCsPicsFolder(this), pathList, new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(File targetImgFile) {
                        // Compression finishes asynchronously, so the upload is skipped when the
                        // activity is no longer valid.
                        if (!ActivityU.isActivityValid(StaffServiceAct.this)) {
                            return;
                        }
                        LogU.d("Luban compressImg onSuccess -- targetFile = " + targetImgFile.getAbsolutePath());
                        staffServiceP.upLoadAndSendImgMsg(targetImgFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogU.e("Luban compressImg onError");
                    }
                });
            }
            return;
        }
        if (androidPermissionRequest != null) {
            androidPermissionRequest.onActivityResult(this, requestCode, resultCode, data);
        } else {
            LogU.e("AndroidPermissionRequest object is null!!!");
        }
    }

    /**
     * ===========================================================
     * 进一步处理逻辑，并将接口返回信息映射到UI显示呈现相关逻辑
     * ========================================================
     */

    /**
     * 将拉取到的消息加入列表
     * 1.进行去重，去掉与列表中已有消息重复的消息内容 （以msgId值进行判定）
     * 2.按msgId值进行list的消息元素排序
     */
    private void addPMessageListToUIList(List<PMessage> pMessages) {
        // Each PMessage is wrapped so it can sit in the same list as the problem item.
        List<ProblemAndMsg> queryPmsgProblemAndMsgList = new ArrayList<>();
        for (int i = 0; i < pMessages.size(); i++) {
            queryPmsgProblemAndMsgList.add(new ProblemAndMsg(pMessages.get(i)));
        }
        // Only ids already in the list are checked. Two items with the same id inside one batch
        // are both added.
        if (!problemAndMsgList.isEmpty()) {
            // 以消息Id判重，找出与列表中已有消息重复的msg消息
            List<ProblemAndMsg> repeatProblemAndMsgList = new ArrayList<>();
            for (int i = 0; i < problemAndMsgList.size(); i++) {
                long mMsgId = problemAndMsgList.get(i).getMsgId();
                for (int j = 0; j < queryPmsgProblemAndMsgList.size(); j++) {
                    if (mMsgId == queryPmsgProblemAndMsgList.get(j).getMsgId()) {
                        repeatProblemAndMsgList.add(queryPmsgProblemAndMsgList.get(j));
                    }
                }
            }
            if (!repeatProblemAndMsgList.isEmpty()) {
                queryPmsgProblemAndMsgList.removeAll(repeatProblemAndMsgList);     // 去重
            }
        }
        // 将去重后的消息内容放进消息list中
        problemAndMsgList.addAll(queryPmsgProblemAndMsgList);
        // 将消息list以消息id值从小到大进行排序
        sortMsgList();
    }

    /**
     * 将单条内容加入列表（已有相同msgId的则不重复加入），并按msgId值排序
     */
    private void addProblemAndMsgToUIList(ProblemAndMsg problemAndMsg) {
        // Linear scan by msgId; a match skips the add, but the list is still re-sorted.
        boolean isContain = false;
        // 列表中已有相同msgId的，则不重复加入列表
        if (!problemAndMsgList.isEmpty()) {
            for (int i = 0; i < problemAndMsgList.size(); i++) {
                if (problemAndMsgList.get(i).getMsgId() == problemAndMsg.getMsgId()) {
                    isContain = true;
                    break;
                }
            }
        }
        if (!isContain) {
            problemAndMsgList.add(problemAndMsg);
        }
        // 将消息list以消息id值从小到大进行排序
        sortMsgList();
    }

    /**
     * 将消息体的消息list以消息id值从小到大进行排序
     */
    private void sortMsgList() {
        // A null or empty list returns before sorting.
        if (problemAndMsgList == null || problemAndMsgList.isEmpty()) {
            return;
        }
        // Sorts in ascending msgId order, so the oldest item comes first and the newest is at the
        // last position, where the scroll calls aim.
        Collections.sort(problemAndMsgList, new Comparator<ProblemAndMsg>() {
            @Override
            public int compare(ProblemAndMsg o1, ProblemAndMsg o2) {
                return (int) (o1.getMsgId() - o2.getMsgId());
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (queryNewMsgListPoll != null) {
            LogU.d("queryNewMsgListPoll restart");
            // Starts the poll again only if it was created earlier; onStop releases it whenever
            // the screen goes to the background.
            queryNewMsgListPoll.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queryNewMsgListPoll != null) {
            LogU.d("queryNewMsgListPoll release");
            queryNewMsgListPoll.release();
        }
    }

    /**
     * 释放上传相关资源
     */
    @Override
    public void onDestroy() {
        // Asks the presenter to release its upload resources before the base class finishes
        // destroying the activity.
        if (staffServiceP != null) {
            LogU.d("AliYun oss release");
            staffServiceP.releaseUpLoad();
        }
        super.onDestroy();
    }
}
