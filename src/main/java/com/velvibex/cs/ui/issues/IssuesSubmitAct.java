/*
 * Runs a screen where the user describes a problem, picks when it happened with date and time
 * pickers, writes the steps that led to it, attaches up to three compressed JPEG or PNG images and
 * submits them through the presenter. Text watchers and picker callbacks re-run judgeBtnIsCanClick
 * so the submit button's background shows whether all four inputs are filled, and they cap each
 * text field at CSConfig.MAX_ISSUES_CONTENT_LENGTH. Picker choices live in static fields that the
 * two nested DialogFragments read to preset their pickers. Once all five date and time parts are
 * set, they are copied into a shared static Calendar. After a successful submit, or when the
 * screen is opened with a "problem_info" extra, the form is hidden and a poll queries the
 * problem's status to decide whether to leave, open the staff chat screen or keep waiting; onStop
 * releases that poll and onRestart starts it again.
 */
package com.velvibex.cs.ui.issues;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnItemDel;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseBindPActivity;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.custom.BigPicLookDialog;
import com.velvibex.cs.repository.http.poll.OnProblemInfoQueriedCallback;
import com.velvibex.cs.repository.http.poll.QueryUsersProblemPoll;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.tools.luban.OnCompressListener;
import com.velvibex.cs.tools.matisse.Matisse;
import com.velvibex.cs.tools.matisse.MimeType;
import com.velvibex.cs.tools.matisse.engine.impl.GlideEngine;
import com.velvibex.cs.ui.adapter.PicsUploadRVAdapter;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;
import com.velvibex.cs.utils.ImageU;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class IssuesSubmitAct extends BaseBindPActivity implements IssuesSubmitView {
    /**
     * Request code passed to Matisse.forResult and matched in onActivityResult; a result with any
     * other code, or with this code but not RESULT_OK, is handed to the permission helper instead.
     */
    private static final int CODE_GALLERY_REQUEST = 5001;
    private LinearLayout ll_mts_cs_title_back;
    private TextView tv_mts_cs_title_back_name;
    private NestedScrollView sv_mts_cs_issues_submit;
    private LinearLayout ll_mts_cs_issues_submit;
    private EditText edt_mts_cs_issues_content;
    private TextView tv_mts_cs_issues_content_count;
    private LinearLayout ll_mts_cs_upload_pics;
    private RecyclerView rv_mts_cs_pre_upload_pics;
    private Button btn_mts_cs_submit;
    private FrameLayout fl_mts_cs_submit_result;
    private TextView tv_mts_cs_submit_result;
    private Button btn_mts_cs_choice_date;
    private Button btn_mts_cs_choice_time;
    private EditText edt_mts_cs_issues_step;
    private TextView tv_mts_cs_issues_step_count;

    /**
     * Picker state uses -1 for "not chosen yet". These fields are static so the static nested
     * fragments can read them, and they keep their values for the life of the process rather than
     * for one screen. The month is stored 1-based: the DatePicker reports March as 2, which is
     * stored here as 3.
     */
    private static int choiceYear = -1; // 年
    private static int choiceMonth = -1;// 月
    private static int choiceDay = -1;  // 日
    private static int choiceHourOfDay = -1;    // 时
    private static int choiceMinute = -1;       // 分
    /**
     * Created once at class load, so it starts at that moment's time. The five-argument set() used
     * later does not touch seconds or milliseconds, so those keep their class-load values and end
     * up in happenTimeS.
     */
    private static Calendar choiceCalendar = Calendar.getInstance();

    private ProblemInfo problemInfo;
    private IssuesSubmitP issuesSubmitP;
    private AndroidPermissionRequest androidPermissionRequest;
    /**
     * Absolute paths of compressed images waiting to be uploaded. The adapter is given this same
     * list object, so adding or removing here and then calling notifyDataSetChanged is how the
     * thumbnail row refreshes. The upload click handler and Matisse's maxSelectable keep the size
     * at three or fewer.
     */
    private List<String> picPreUpPathList = new ArrayList<>();
    private PicsUploadRVAdapter picsUploadRVAdapter;
    private MsgDialog msgDialog;
    private QueryUsersProblemPoll queryUsersProblemPoll;
    private BigPicLookDialog bigPicLookDialog;

    /**
     * The context is cast to Activity without a check, so it must be an Activity for the fade
     * transition to be applied.
     */
    public static void startShow(Context context) {
        context.startActivity(new Intent(context, IssuesSubmitAct.class));
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public BasePresenter initPresenter() {
        // Keeps the presenter in a typed field because submit, load and releaseUpload are called
        // on it directly later.
        return issuesSubmitP = new IssuesSubmitP();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_cs_act_issues_submit);
    }

    @Override
    public void initViews() {
        ll_mts_cs_title_back = findViewById(R.id.ll_mts_cs_title_back);
        tv_mts_cs_title_back_name = findViewById(R.id.tv_mts_cs_title_back_name);
        sv_mts_cs_issues_submit = findViewById(R.id.sv_mts_cs_issues_submit);
        ll_mts_cs_issues_submit = findViewById(R.id.ll_mts_cs_issues_submit);
        edt_mts_cs_issues_content = findViewById(R.id.edt_mts_cs_issues_content);
        tv_mts_cs_issues_content_count = findViewById(R.id.tv_mts_cs_issues_content_count);
        ll_mts_cs_upload_pics = findViewById(R.id.ll_mts_cs_upload_pics);
        rv_mts_cs_pre_upload_pics = findViewById(R.id.rv_mts_cs_pre_upload_pics);
        btn_mts_cs_submit = findViewById(R.id.btn_mts_cs_submit);
        fl_mts_cs_submit_result = findViewById(R.id.fl_mts_cs_submit_result);
        tv_mts_cs_submit_result = findViewById(R.id.tv_mts_cs_submit_result);
        btn_mts_cs_choice_date = findViewById(R.id.btn_mts_cs_choice_date);
        btn_mts_cs_choice_time = findViewById(R.id.btn_mts_cs_choice_time);
        edt_mts_cs_issues_step = findViewById(R.id.edt_mts_cs_issues_step);
        tv_mts_cs_issues_step_count = findViewById(R.id.tv_mts_cs_issues_step_count);

        tv_mts_cs_title_back_name.setText(String.format(getString(R.string.mts_cs_title_x_game_cs_center), CSLib.getInstance().getGameName()));

        // Horizontal with reverseLayout set to true, so the first path in the list is placed at
        // the end edge of the row rather than at the start.
        rv_mts_cs_pre_upload_pics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        rv_mts_cs_pre_upload_pics.setNestedScrollingEnabled(false);
        rv_mts_cs_pre_upload_pics.setHasFixedSize(true);
    }

    @Override
    public void setViewsEvent() {
        ll_mts_cs_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                IssuesSubmitAct.this.onBackPressed();
            }
        });

        // While a finger is down or moving on the multi-line field, the parent is told not to
        // intercept, so the field scrolls its own text instead of the surrounding scroll view
        // moving. Lifting the finger hands interception back. Returning false lets the EditText
        // still handle the touch normally.
        edt_mts_cs_issues_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        edt_mts_cs_issues_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-evaluated on every change, including the nested change caused by the
                // truncating setText below, so the button state always reflects the final text.
                judgeBtnIsCanClick();

                // Within the limit, only the counter is updated. Over it, the text is cut to the
                // limit, which fires this callback again with exactly the limit length, and that
                // second call writes the counter. For example, a paste that overshoots by three
                // characters shows the notice, is cut back, and then shows limit/limit.
                if (charSequence.length() <= CSConfig.MAX_ISSUES_CONTENT_LENGTH) {
                    tv_mts_cs_issues_content_count.setText(charSequence.length() + "/" + CSConfig.MAX_ISSUES_CONTENT_LENGTH);
                } else {
                    showInputLimitNotice();
                    edt_mts_cs_issues_content.setText(charSequence.subSequence(0, CSConfig.MAX_ISSUES_CONTENT_LENGTH));
                    // setText puts the cursor at the start, so it is moved back to the end to let
                    // typing continue where the user was.
                    edt_mts_cs_issues_content.setSelection(edt_mts_cs_issues_content.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // 创建日期选择器 DialogFragment，点击日期按钮时显示
        DatePickerFragment datePickerFragment = new DatePickerFragment(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                // The DatePicker reports month as a 0-based index, January being 0.
                LogU.d("DatePickerDialog onDateSet year = %d ; month = %d ; day = %d", year, month, date);

                choiceYear = year;
                // Converted to 1-based so the button label and the static state both use
                // calendar-style months.
                choiceMonth = month + 1;
                choiceDay = date;
                // Zero-pads month and day to two digits, so month 3 and day 7 show as 03 and 07
                // after the year. This label text is also what judgeBtnIsCanClick and the submit
                // check treat as "date chosen".
                btn_mts_cs_choice_date.setText(choiceYear + "-" +
                        ((choiceMonth < 10) ? ("0" + choiceMonth) : choiceMonth) +
                        "-" + ((choiceDay < 10) ? ("0" + choiceDay) : choiceDay));

                // The Calendar is only written once both the date and the time have been picked,
                // so whichever picker finishes second fills it in. The month is converted back to
                // Calendar's 0-based form.
                if (choiceYear != -1 && choiceMonth > 0 && choiceDay != -1
                        && choiceHourOfDay != -1 && choiceMinute != -1) {
                    choiceCalendar.set(choiceYear, (choiceMonth - 1), choiceDay, choiceHourOfDay, choiceMinute);
                }

                judgeBtnIsCanClick();
            }
        });
        btn_mts_cs_choice_date.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The same fragment instance is shown on every click. Its listener was given at
                // construction, and its dialog is rebuilt each time from the static choice fields.
                datePickerFragment.show(getSupportFragmentManager(), "issuesDatePicker");
            }
        });

        // 创建时间选择器 DialogFragment，点击时间按钮时显示
        TimePickerFragment timePickerFragment = new TimePickerFragment(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                LogU.d("TimePickerDialog onTimeSet hourOfDay = %d ; minute = %d", hourOfDay, minute);

                choiceHourOfDay = hourOfDay;
                choiceMinute = minute;
                // Always formats as zero-padded 24-hour HH:mm, for example hour 9 and minute 5
                // become 09:05, whatever 12- or 24-hour style the picker itself displays.
                btn_mts_cs_choice_time.setText(
                        ((choiceHourOfDay < 10) ? ("0" + choiceHourOfDay) : choiceHourOfDay) + ":" +
                                ((choiceMinute < 10) ? ("0" + choiceMinute) : choiceMinute));

                if (choiceYear != -1 && choiceMonth > 0 && choiceDay != -1
                        && choiceHourOfDay != -1 && choiceMinute != -1) {
                    choiceCalendar.set(choiceYear, (choiceMonth - 1), choiceDay, choiceHourOfDay, choiceMinute);
                }

                judgeBtnIsCanClick();
            }
        });
        btn_mts_cs_choice_time.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                timePickerFragment.show(getSupportFragmentManager(), "issuesTimePicker");
            }
        });

        // Same parent-intercept handling as the content field, so this field scrolls its own lines
        // inside the scroll view.
        edt_mts_cs_issues_step.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        edt_mts_cs_issues_step.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                judgeBtnIsCanClick();

                // The steps field shares the content field's maximum length and the same
                // truncate-and-notify behaviour.
                if (charSequence.length() <= CSConfig.MAX_ISSUES_CONTENT_LENGTH) {
                    tv_mts_cs_issues_step_count.setText(charSequence.length() + "/" + CSConfig.MAX_ISSUES_CONTENT_LENGTH);
                } else {
                    showInputLimitNotice();
                    edt_mts_cs_issues_step.setText(charSequence.subSequence(0, CSConfig.MAX_ISSUES_CONTENT_LENGTH));
                    edt_mts_cs_issues_step.setSelection(edt_mts_cs_issues_step.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ll_mts_cs_upload_pics.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // At most three images may be attached; at the limit, a notice is shown and the
                // gallery is not opened.
                if (picPreUpPathList.size() == 3) {
                    new MsgDialog(IssuesSubmitAct.this).show(getString(R.string.mts_cs_select_pic_limit_notice));
                    return;
                }

                if (androidPermissionRequest != null) {
                    // Uses READ_MEDIA_IMAGES only when both the app's target SDK and the running
                    // device are at API 33 or above; otherwise it asks for READ_EXTERNAL_STORAGE.
                    int targetSdkVersion = getApplicationInfo().targetSdkVersion;
                    String[] necessaryPermissionArr = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (targetSdkVersion >= 33
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        necessaryPermissionArr = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                    }
                    LogCatU.i("提交页，necessaryPermissionArr = " + Arrays.toString(necessaryPermissionArr)
                            + "; targetSdkVersion = " + targetSdkVersion);

                    // The gallery opens only when every requested permission is granted. A partial
                    // result is just logged, and nothing else happens.
                    androidPermissionRequest.requestNecessaryPermissionArr(
                            IssuesSubmitAct.this,
                            necessaryPermissionArr,
                            new AndroidPermissionRequest.OnPermissionResult() {
                                @Override
                                public void onTotalSuccess() {
                                    LogCatU.i("onTotalSuccess()");

                                    // Lets the user pick only as many images as there are free
                                    // slots: with one already attached, maxSelectable is 3 - 1 =
                                    // 2. Only JPEG and PNG can be chosen, camera capture is off,
                                    // and the selection comes back to onActivityResult with
                                    // CODE_GALLERY_REQUEST.
                                    Matisse.from(IssuesSubmitAct.this)
                                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                                            .countable(true)
                                            .maxSelectable(3 - picPreUpPathList.size())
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
                                public void onPartFailed(String[] successPermissions, String[] failedPermissions) {
                                    LogCatU.i("onPartFailed() successPermissionArr = " + Arrays.toString(successPermissions)
                                            + ", failedPermissionArr" + Arrays.toString(failedPermissions));
                                }
                            });
                } else {
                    LogU.e("AndroidPermissionRequest object is null!!!");
                }
            }
        });

        btn_mts_cs_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Checks run in a fixed order: content, then date and time, then steps. The first
                // missing item shows its own dialog and stops the submit, so images are never
                // required.
                String content = edt_mts_cs_issues_content.getText().toString();
                if (StringU.isNullOrEmpty(content)) {
                    new MsgDialog(IssuesSubmitAct.this).show(getString(R.string.mts_cs_please_input_problem));
                    return;
                }

                // Whether a date or time was chosen is judged by the button labels, which are
                // written only by the picker callbacks above.
                if (StringU.isNullOrEmpty(btn_mts_cs_choice_date.getText().toString())
                        || StringU.isNullOrEmpty(btn_mts_cs_choice_time.getText().toString())) {
                    new MsgDialog(IssuesSubmitAct.this).show(getString(R.string.mts_cs_submit_issues_time_null_notice));
                    return;
                }

                // Integer division turns milliseconds into whole seconds since the epoch, dropping
                // the millisecond part. If only one picker has ever been used, choiceCalendar has
                // not been written yet and still holds its class-load time.
                long happenTimeS = choiceCalendar.getTimeInMillis() / 1000;
                LogU.d("choiceCalendar = " + choiceCalendar.toString() + " ; happenTimeS = " + happenTimeS);

                String step = edt_mts_cs_issues_step.getText().toString();
                if (StringU.isNullOrEmpty(step)) {
                    new MsgDialog(IssuesSubmitAct.this).show(getString(R.string.mts_cs_submit_issues_step_null_notice));
                    return;
                }

                // 提交问题业务逻辑
                issuesSubmitP.submit(content, happenTimeS, step, picPreUpPathList);
            }
        });

        // Tapping the form's background hides the soft keyboard from whichever view has focus;
        // with no focused view, nothing is done.
        ll_mts_cs_issues_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                //处理键盘点击事件，虚拟键盘要主动消失掉
                View view1 = IssuesSubmitAct.this.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Only swaps the background drawable to signal readiness; the button stays clickable either
     * way, and the real validation happens in the submit click handler.
     */
    private void judgeBtnIsCanClick() {
        if (StringU.isNotNullOrEmpty(edt_mts_cs_issues_content.getText().toString())
                && StringU.isNotNullOrEmpty(edt_mts_cs_issues_step.getText().toString())
                && StringU.isNotNullOrEmpty(btn_mts_cs_choice_date.getText().toString())
                && StringU.isNotNullOrEmpty(btn_mts_cs_choice_time.getText().toString())) {
            btn_mts_cs_submit.setBackgroundResource(R.drawable.mts_cs_gray_dark_radius_05_selector);
        } else {
            btn_mts_cs_submit.setBackgroundResource(R.drawable.mts_cs_gray_radius_05);
        }
    }

    /**
     * One MsgDialog is created lazily and reused, so repeated overflows show their notices in the
     * same dialog.
     */
    private void showInputLimitNotice() {
        if (msgDialog == null) {
            msgDialog = new MsgDialog(IssuesSubmitAct.this);
        }
        msgDialog.show(String.format(getString(R.string.mts_cs_issues_content_input_limit), CSConfig.MAX_ISSUES_CONTENT_LENGTH));
    }

    @Override
    public void loadData() {
        // Starts the presenter's loading before the intent extra is read.
        issuesSubmitP.load();
        // A "problem_info" extra means an existing problem is being followed up, which sends the
        // screen straight to the result view at the end of this method.
        Serializable probleminfo = getIntent().getSerializableExtra("problem_info");
        if (probleminfo != null) {
            problemInfo = (ProblemInfo) probleminfo;
        }

        // Configures the permission helper with two sets of dialog texts: one for the first
        // explanation and one used after the permission has been refused again.
        androidPermissionRequest = new AndroidPermissionRequest();
        androidPermissionRequest.setDialogMsg(getString(R.string.mt_cs_permission_notice_content));
        androidPermissionRequest.setDialogTitle(getString(R.string.mt_cs_permission_notice_title));
        androidPermissionRequest.setDialogBtnOK(getString(R.string.mt_cs_permission_notice_btn_ok));
        androidPermissionRequest.setDialogBtnCancel(getString(R.string.mt_cs_permission_notice_btn_cancel));
        androidPermissionRequest.setDialogMsgTextForTwiceReject(adaptMsgTextForTwiceReject());
        androidPermissionRequest.setDialogTitleTextForTwiceReject(getString(R.string.mt_cs_permission_notice_title_for_twice));
        androidPermissionRequest.setDialogBtnOKTextForTwiceReject(getString(R.string.mt_cs_permission_notice_btn_ok_for_twice));
        androidPermissionRequest.setDialogBtnCancelTextForTwiceReject(getString(R.string.mt_cs_permission_notice_btn_cancel_for_twice));

        initRecyclerView();

        bigPicLookDialog = new BigPicLookDialog(this);
        bigPicLookDialog.setOnDialogClick(new BigPicLookDialog.OnDialogClick() {
            @Override
            public void onCancel() {

            }
        });

        // With no problem extra, this shows the form and releases any existing poll; with one, it
        // hides the form and starts polling.
        isShowResult(problemInfo != null);
    }

    /**
     * The game name is substituted only when the repeated-refusal message contains a %s
     * placeholder; otherwise the string is returned as it is.
     */
    private String adaptMsgTextForTwiceReject() {
        String txt = getString(R.string.mt_cs_permission_notice_content_for_twice);
        if (txt.contains("%s")) {
            txt = String.format(txt, CSLib.getInstance().getGameName());
        }
        return txt;
    }

    private void initRecyclerView() {
        // The adapter is given picPreUpPathList itself, not a copy made here, so later changes to
        // the list show after a notify call.
        picsUploadRVAdapter = new PicsUploadRVAdapter(this, picPreUpPathList);
        picsUploadRVAdapter.setOnItemClick(new OnItemClick<String>() {
            @Override
            public void onClick(int position, View view, String uri) {
                // A tap on a thumbnail opens the full-size viewer with that item's path.
                if (bigPicLookDialog != null) {
                    bigPicLookDialog.show(uri);
                }
            }
        });
        picsUploadRVAdapter.setOnItemDel(new OnItemDel<String>() {
            @Override
            public void onDel(int position, View view, String uri) {
                // Removes by value, so the first entry equal to this path is dropped, whatever
                // position was reported.
                picPreUpPathList.remove(uri);
                picsUploadRVAdapter.notifyDataSetChanged();
            }
        });
        rv_mts_cs_pre_upload_pics.setAdapter(picsUploadRVAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result is forwarded to the helper, which matches its own request codes
        // and then calls the OnPermissionResult given in the upload click handler.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (androidPermissionRequest != null) {
            androidPermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        } else {
            LogU.e("AndroidPermissionRequest object is null!!!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful gallery return is handled here. Everything else, including a cancelled
        // gallery, goes to the permission helper, which may be waiting on its own request code.
        if (requestCode == CODE_GALLERY_REQUEST && resultCode == RESULT_OK) {
            // 返回选择图片的地址
            if (data != null) {
                List<String> obtainPathResult = Matisse.obtainPathResult(data);
                // The chosen paths are compressed into the app's CS pictures folder. Each
                // onSuccess call appends its output file to the list, while a failed image is only
                // logged and is not attached.
                ImageU.compressImg(this, CSConfig.getCsPicsFolder(this), obtainPathResult, new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogU.d("Luban compressImg onSuccess -- targetFile = " + file.getAbsolutePath());
                        addPicInList(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogU.e("Luban compressImg onError : " + e.getMessage());
                    }
                });
            }

        } else {
            if (androidPermissionRequest != null) {
                androidPermissionRequest.onActivityResult(this, requestCode, resultCode, data);
            } else {
                LogU.e("AndroidPermissionRequest object is null!!!");
            }
        }
    }

    /**
     * Stores the compressed file's absolute path, which is what the adapter displays and what
     * submit uploads.
     */
    private void addPicInList(File file) {
        picPreUpPathList.add(file.getAbsolutePath());
        // Recreates the adapter if it is missing, so the notify call below never runs on a null
        // adapter.
        if (picsUploadRVAdapter == null) {
            initRecyclerView();
        }
        picsUploadRVAdapter.notifyDataSetChanged();
    }

    /**
     * On success, the form is swapped for the result view and status polling starts; the
     * presenter's upload resources are then released.
     */
    @Override
    public void onSubmitSuccess(long problemId) {
        isShowResult(true);

        if (issuesSubmitP != null) {
            LogU.d("AliYun oss release");
            issuesSubmitP.releaseUpload();
        }
    }

    /**
     * Toggles between the form and the result panel. Showing the result reuses the existing poll
     * if there is one, otherwise it creates one. Hiding it releases the poll and clears the field,
     * so the next show builds a fresh poll.
     */
    private void isShowResult(boolean isShow) {
        if (isShow) {
            sv_mts_cs_issues_submit.setVisibility(View.GONE);
            fl_mts_cs_submit_result.setVisibility(View.VISIBLE);

            if (queryUsersProblemPoll == null) {
                // Every callback first calls checkChangeGetProblemInfoPollRule on the poll. Status
                // 0 keeps waiting. Status 1 falls through to open the staff chat screen. Status 3
                // opens it only when the score is 0. Status 2 stops polling, shows a rejection
                // notice for 4000 ms and leaves when that dialog is cancelled. Any other status
                // also falls through and opens the chat screen.
                queryUsersProblemPoll = new QueryUsersProblemPoll(this, new OnProblemInfoQueriedCallback() {
                    @Override
                    public void onSuccess(ProblemInfo problemInfo) {
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }

                        if (problemInfo != null) {
                            if (problemInfo.getStatus() == 0) {
                                return;
                            } else if (problemInfo.getStatus() == 1) {
                            } else if (problemInfo.getStatus() == 3) {
                                if (problemInfo.getScore() != 0) {
                                    return;
                                }
                            } else if (problemInfo.getStatus() == 2) {
                                if (queryUsersProblemPoll != null) {
                                    LogU.d("queryUsersProblemPoll release");
                                    queryUsersProblemPoll.release();
                                }
                                new MsgDialog(IssuesSubmitAct.this).setDurationMillis(4000L)
                                        .show(getString(R.string.mts_cs_your_problem_is_rejected))
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                IssuesSubmitAct.this.onBackPressed();
                                            }
                                        });
                                return;
                            }

                            // Passes the polled problem to the staff screen under the same
                            // "problem_info" key this screen reads, and finishes this screen so
                            // that going back skips it.
                            startActivity(new Intent(IssuesSubmitAct.this, StaffServiceAct.class)
                                    .putExtra("problem_info", problemInfo));
                            IssuesSubmitAct.this.finish();
                        }
                    }

                    @Override
                    public void onFail(String failInfo) {
                        // Failures, whether from the server or the network, do not stop the poll;
                        // they only pass through the same rule check as a success.
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }
                    }

                    @Override
                    public void onNetConnectFail(String failInfo) {
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }
                    }
                });
                // A newly built poll is started straight away; an existing one is restarted in the
                // else branch.
                queryUsersProblemPoll.start();
            } else {
                queryUsersProblemPoll.start();
            }
        } else {
            // The poll is released and the reference cleared, so later onRestart and onStop calls
            // have no poll to act on.
            if (queryUsersProblemPoll != null) {
                queryUsersProblemPoll.release();
                queryUsersProblemPoll = null;
            }
            sv_mts_cs_issues_submit.setVisibility(View.VISIBLE);
            fl_mts_cs_submit_result.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Resumes polling when the user returns to the screen, for example from the image picker
        // or the settings app.
        if (queryUsersProblemPoll != null) {
            LogU.d("queryUsersProblemPoll restart");
            queryUsersProblemPoll.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Polling stops while the screen is not visible, but the reference is kept so onRestart
        // can start the same poll again.
        if (queryUsersProblemPoll != null) {
            LogU.d("queryUsersProblemPoll release");
            queryUsersProblemPoll.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 创建一个时间选择器 DialogFragment
    public static class TimePickerFragment extends DialogFragment {

        /**
         * Passed straight into the TimePickerDialog; the public no-argument constructor leaves it
         * null.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListener;

        public TimePickerFragment(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
            this.onTimeSetListener = onTimeSetListener;
        }

        public TimePickerFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Presets the picker from the last chosen hour and minute, or from the current time
            // when none has been picked yet. The 12- or 24-hour style follows the device setting.
            final Calendar c = Calendar.getInstance();
            int hourOfDay = (IssuesSubmitAct.choiceHourOfDay == -1) ? c.get(Calendar.HOUR_OF_DAY) : IssuesSubmitAct.choiceHourOfDay;
            int minute = (IssuesSubmitAct.choiceMinute == -1) ? c.get(Calendar.MINUTE) : IssuesSubmitAct.choiceMinute;

            LogU.d("TimePickerDialog onCreateDialog hour = %d ; minute = %d", hourOfDay, minute);

            // 创建一个 TimePickerDialog 对象并返回
            return new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, onTimeSetListener, hourOfDay, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }
    }

    // 创建一个日期选择器 DialogFragment
    public static class DatePickerFragment extends DialogFragment {

        /**
         * Passed straight into the DatePickerDialog; the no-argument constructor leaves it null.
         */
        private DatePickerDialog.OnDateSetListener onDateSetListener;

        public DatePickerFragment(DatePickerDialog.OnDateSetListener onDateSetListener) {
            this.onDateSetListener = onDateSetListener;
        }

        public DatePickerFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Presets the picker from the last chosen date, or from today for any part not set
            // yet.
            final Calendar c = Calendar.getInstance();
            int year = (IssuesSubmitAct.choiceYear == -1) ? c.get(Calendar.YEAR) : IssuesSubmitAct.choiceYear;
            // A value of 0 or less means no month has been chosen. Otherwise the stored 1-based
            // month is converted back to the picker's 0-based index, so a stored 3 becomes 2.
            int month = (IssuesSubmitAct.choiceMonth <= 0) ? c.get(Calendar.MONTH) : (IssuesSubmitAct.choiceMonth - 1);
            int day = (IssuesSubmitAct.choiceDay == -1) ? c.get(Calendar.DAY_OF_MONTH) : IssuesSubmitAct.choiceDay;

            LogU.d("DatePickerDialog onCreateDialog year = %d ; month = %d ; day = %d", year, month, day);

            // 创建一个 DatePickerDialog 对象并返回
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, onDateSetListener, year, month, day);
        }
    }
}
