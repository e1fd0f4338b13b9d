/*
 * Shows the real-name form, made of a scrollable notice kept in step with a vertical seek bar plus
 * name and ID-card fields. Pressing confirm hides the keyboard, then submitRealName checks the
 * network, the name and the ID card on the main thread and asks for confirmation in a two-button
 * dialog. Confirmation hands the data to RealNameP, whose results come back through the
 * IRealNameView methods. On success the activity is finished and the user goes to the game through
 * CallbackGameManager. The presenter stored by initPresenter is the one that loadData and the
 * confirm dialog use.
 */
package com.velvibex.micasdk.ui.realname;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.custom.views.AgreementScrollView;
import com.velvibex.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.ui.FoundationActivity;

public class RealNameFrag extends BaseBindPFragment implements IRealNameView {
    /**
     * Static and bound to the main looper, so the delayed submit always runs on the UI thread,
     * whichever instance posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView tv_mts_title_name;
    private TextView tv_mts_real_name_notice_nonage_detail;
    private AgreementScrollView sv_mts_real_name_notice_nonage;
    private VerticalRangeSeekBar seek_mts_real_name_notice_nonage;
    private EditText edt_mts_real_name;
    private EditText edt_mts_id_card;
    private Button btn_mts_make_sure;
    /**
     * Created on the first valid submit and reused for later ones; onDestroy dismisses it if it is
     * still showing.
     */
    private TwoBtnNoticeDialog realNameNoticeDialog;
    private RealNameP realNameP;

    /**
     * Reuses the fragment registered under this class's canonical name only when its rootView has
     * been built; a tagged fragment with no view yet is replaced by a new instance.
     */
    private static RealNameFrag newInstance(BaseActivity activity) {
        RealNameFrag frag = (RealNameFrag) activity.getSupportFragmentManager().findFragmentByTag(RealNameFrag.class.getCanonicalName());
        return (frag == null || frag.rootView == null) ? new RealNameFrag() : frag;
    }

    /**
     * Switches the host to this form; the background is set only when the host is a
     * FoundationActivity.
     */
    public static void clearOtherFragThenShow(BaseActivity activity) {
        if (activity != null && activity instanceof FoundationActivity) {
            ((FoundationActivity) activity).setBackground();
        }
        RealNameFrag frag = RealNameFrag.newInstance(activity);
        activity.fragBackTool.clear(frag);
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, frag, true);
    }

    @Override
    public BasePresenter initPresenter() {
        this.realNameP = new RealNameP();
        return this.realNameP;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_real_name_frag;
    }

    @Override
    protected void initViews() {
        this.tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        this.tv_mts_title_name.setText(R.string.mts_real_name_title);
        FrameLayout fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        fl_mts_title_close.setVisibility(View.VISIBLE);
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The close control finishes the whole host activity, not only this fragment, so
                // no result reaches the game from here.
                RealNameFrag.this.activity.finishActNormal();
            }
        });
        this.tv_mts_real_name_notice_nonage_detail = rootView.findViewById(R.id.tv_mts_real_name_notice_nonage_detail);
        this.sv_mts_real_name_notice_nonage = rootView.findViewById(R.id.sv_mts_real_name_notice_nonage);
        this.seek_mts_real_name_notice_nonage = rootView.findViewById(R.id.seek_mts_real_name_notice_nonage);
        this.edt_mts_real_name = rootView.findViewById(R.id.edt_mts_real_name);
        this.edt_mts_id_card = rootView.findViewById(R.id.edt_mts_id_card);
        this.btn_mts_make_sure = rootView.findViewById(R.id.btn_mts_make_sure);
    }

    @Override
    protected void setViewsEvent() {
        this.sv_mts_real_name_notice_nonage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Scroll fraction over the scrollable range: scrollY 300 with content 1000
                        // and view 400 gives 300 / 600 = 0.5.
                        final float per = (float) v.getScrollY() / (sv_mts_real_name_notice_nonage.getChildAt(0).getMeasuredHeight() - v.getHeight());
                        // Posting defers the bar update to its message queue instead of changing
                        // it in the middle of touch dispatch.
                        seek_mts_real_name_notice_nonage.post(new Runnable() {
                            @Override
                            public void run() {
                                // With a max progress of 100 and a fraction of 0.5, the bar is set
                                // to 50.
                                seek_mts_real_name_notice_nonage.setProgress((int) (seek_mts_real_name_notice_nonage.getMaxProgress() * per));
                            }
                        });
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the scroll view still performs
                // its own scrolling.
                return false;
            }
        });

        this.seek_mts_real_name_notice_nonage.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Fraction of the bar's range from the left thumb; for example, 30 of 100 gives
                // 0.3.
                final float per = 1.0f * leftValue / view.getMaxProgress();
                // Only user drags move the text, which keeps the two listeners from driving each
                // other when progress set in the touch listener is reported as not from the user.
                if (isFromUser) {
                    sv_mts_real_name_notice_nonage.post(new Runnable() {
                        @Override
                        public void run() {
                            // This maps against the full content height rather than the scrollable
                            // range, so 0.3 of a 1000 px child scrolls to 300.
                            sv_mts_real_name_notice_nonage.scrollTo(0, (int) (per * sv_mts_real_name_notice_nonage.getChildAt(0).getMeasuredHeight()));
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        this.btn_mts_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                SoftKeyboardU.hideSoftKeyboard(RealNameFrag.this.activity);
                // The check runs 50 ms later on the main thread, after the request to hide the
                // keyboard has been made.
                mainHandler.postDelayed(() -> submitRealName(), 50L);
            }
        });
    }

    private void submitRealName() {
        // The network is checked first, so the form fields are not validated while offline.
        if (!NetU.isNetOK(this.activity)) {
            this.activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        // All spaces are removed before validation and submission, so "A B" is checked and sent as
        // "AB".
        final String realName = edt_mts_real_name.getText().toString().replace(" ", "");
        // An empty name or one that fails isChinaName stops the submit with a three-second
        // message.
        if (StringU.isNullOrEmpty(realName) || !StringU.isChinaName(realName)) {
            this.activity.getMsgDialog().setDurationMillis(3000L).show(getString(R.string.mts_please_input_right_name));
            return;
        }
        final String idCard = edt_mts_id_card.getText().toString().replace(" ", "");
        // Both an empty ID and one that fails checkIdCardBrief fall to the else branch and its
        // ID-card message.
        if (!StringU.isNullOrEmpty(idCard) && StringU.checkIdCardBrief(idCard)) {
            if (realNameNoticeDialog == null) {
                realNameNoticeDialog = new TwoBtnNoticeDialog(activity);
            }
            this.realNameNoticeDialog.setContent(getString(R.string.mts_real_name_submit_notice));
            // The left button is cancel and does nothing; the right button is the one that
            // submits.
            this.realNameNoticeDialog.setBtnText(getString(R.string.mts_cancel), getString(R.string.mts_make_sure));
            this.realNameNoticeDialog.show(new TwoBtnNoticeDialog.OnDialogClick() {
                @Override
                public void onLeftBtnClick() {
                    //取消
                }

                // The ID type sent is always the id of the first list entry, which is either
                // loaded from the server or the built-in fallback.
                @Override
                public void onRightBtnClick() {
                    //确定，提交请求
                    realNameP.realName(realName, idCard, realNameP.getIdCardTypeList().get(0).getId());
                }
            });
        } else {
            this.activity.getMsgDialog().setDurationMillis(3000L).show(getString(R.string.mts_please_input_right_id_card));
        }
    }

    @Override
    protected void loadData() {
        this.realNameP.load();
    }

    @Override
    public void onRealNameSuccess(User data) {
        // The host activity is closed before the updated user is passed to the game.
        this.activity.finishActNormal();
        callBackToGame(data);
    }

    @Override
    public void onRealNameFailNotifyToReLogin() {
        // The presenter reaches this when no stored phone number or email exists, and nothing is
        // sent to the server.
        this.activity.getMsgDialog().setDurationMillis(3000L).show(getString(R.string.mts_real_name_fail_try_restart));
    }

    @Override
    public void callBackToGame(User data) {
        // The presenter also calls this with null when the request fails or errors, so the game
        // receives a null user in those cases.
        CallbackGameManager.onLogin(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still on screen would outlive the fragment, so it is closed here.
        if (this.realNameNoticeDialog != null && this.realNameNoticeDialog.isShowing()) {
            this.realNameNoticeDialog.dismiss();
        }
    }
}
