/*
 * Shows the user agreement and gates acceptance on reading it. The user must scroll near the end
 * before the read-and-agree row will toggle, and must tick that row before the confirm button
 * acts. The scroll view, the vertical seek bar and the fast-scroll control are kept in step
 * through ScrollViewSeekBarFastScrollTool, and seek progress above 0.95 marks the text as read.
 * Confirming stores acceptance in ConfigsHelper; on later visits that stored flag pre-ticks the
 * box. Confirming then either closes the activity for the SINGLE type, or clears the fragment
 * stack and shows the announcement or starts login.
 */
package com.velvibex.micasdk.ui.agreement;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickLongListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.config.enums.AgreementType;
import com.velvibex.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.micasdk.custom.views.AgreementScrollView;
import com.velvibex.micasdk.custom.views.FastScrollControllerView;
import com.velvibex.micasdk.custom.views.TextSpaceView;
import com.velvibex.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.micasdk.ui.announce.AnnounceFrag;

import java.io.Serializable;

/**
 * 用户协议显示 Fragment
 **/
public class AgreementFrag extends BaseBindPFragment implements IAgreementView {

    // 是否已经阅读并同意
    private boolean isReadAndAgree = false;

    // 是否已经阅读完
    private boolean isScrollAndRead = false;

    /**
     * Defaults to LOGIN. initViews replaces it from the fragment arguments, and on confirmation it
     * decides whether the activity closes or the flow continues.
     */
    private AgreementType agreementType = AgreementType.LOGIN;

    public AgreementType getAgreementType() {
        return agreementType;
    }

    /**
     * Bundle key under which newInstance stores the type and initViews reads it back.
     */
    private static final String AGREEMENT_TYPE = "agreement_type";

    // region views

    private TextView tv_mts_title_name;

    // 用户协议文本滚动区域
    private AgreementScrollView sv_mts_agree;
    // 用户协议内容
    private TextSpaceView tv_mts_agree_detail;
    // 快速滚动
    private FastScrollControllerView fscv_mts_fast_scroll_for_content;

    // 用户协议滚动进度
    private VerticalRangeSeekBar seek_mts_agree;

    /**
     * Row the user taps to toggle agreement; taps are refused until isScrollAndRead is true and
     * the agreement text is non-empty.
     */
    private LinearLayout ll_mts_to_click_read_and_agree;
    private ImageView iv_mts_is_read_and_agree;
    private TextView tv_mts_is_read_and_agree;

    /**
     * Confirm button; setIsReadAndAgreeUI swaps its background between a filled and an outlined
     * style to show whether agreement is ticked.
     */
    private Button btn_mts_agree_make_sure;

    private AgreementP agreementP;

    // endregion

    public static @NonNull
    AgreementFrag newInstance(@NonNull BaseActivity activity, AgreementType type) {
        // Reuses a fragment already registered under this class's canonical name and updates its
        // type; otherwise it creates a new one.
        AgreementFrag frag = (AgreementFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(
                        AgreementFrag.class.getCanonicalName());
        if (frag == null) {
            frag = new AgreementFrag();
        } else {
            frag.resetType(type);
        }
        // Arguments are set on both paths, so initViews later reads back the same type that
        // resetType was given.
        Bundle args = new Bundle();
        args.putSerializable(AGREEMENT_TYPE, type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_agreement_frag;
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState,
                                View view) {
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);

        sv_mts_agree = rootView.findViewById(R.id.sv_mts_agree);
        tv_mts_agree_detail = rootView.findViewById(R.id.tv_mts_agree_detail);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv_mts_agree_detail.setLetterSpacing(0.2f);
        }
        seek_mts_agree = rootView.findViewById(R.id.seek_mts_agree);

        ll_mts_to_click_read_and_agree = rootView.findViewById(R.id.ll_mts_to_click_read_and_agree);
        iv_mts_is_read_and_agree = rootView.findViewById(R.id.iv_mts_is_read_and_agree);
        tv_mts_is_read_and_agree = rootView.findViewById(R.id.tv_mts_is_read_and_agree);

        btn_mts_agree_make_sure = rootView.findViewById(R.id.btn_mts_agree_make_sure);

        fscv_mts_fast_scroll_for_content = rootView.findViewById(R.id.fscv_mts_fast_scroll_for_content);

        // Set
        tv_mts_title_name.setText(R.string.mts_agreement_title);
        // Falls back to LOGIN when no type is stored; newInstance always sets arguments, so
        // getArguments is non-null on that path.
        Serializable serializable = getArguments().getSerializable(AGREEMENT_TYPE);
        resetType(serializable != null ? (AgreementType) serializable : AgreementType.LOGIN);

        // 检测是否已同意用户协议
        checkIsHadAgree();

        // The presenter is created in initPresenter; the null check skips loading if that has not
        // happened.
        if (agreementP != null) {
            agreementP.load();
        }
    }

    public void resetType(AgreementType agreementType) {
        this.agreementType = agreementType;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public BasePresenter initPresenter() {
        agreementP = new AgreementP();
        return agreementP;
    }

    // ==== 加载回调 ====

    @Override
    public void onDownLoadFail(Throwable t) {
        // Shows the download error for four seconds; the agreement text stays empty, so the agree
        // row keeps ignoring taps.
        activity.getMsgDialog().setDurationMillis(4000L).show(getString(R.string.mts_down_or_read_agreement_error));
    }

    @Override
    public void onReadAgreementSuccess(String text) {
        // Logs the full agreement text at error level.
        LogU.e("onReadAgreementSuccess text = " + text);
        // Until this sets the text, the empty detail makes the agree row return early on every
        // tap.
        tv_mts_agree_detail.setText(text);
    }

    @Override
    public void onReadAgreementFail(Throwable t) {
        activity.getMsgDialog()
                .setDurationMillis(4000L)
                .show("用户协议文件加载失败\n请您退出游戏后重试");
    }

    /** 是否已阅读同意本次协议 **/
    private void checkIsHadAgree() {
        // A previous confirmation stored in ConfigsHelper marks the text as read and ticks the
        // box, so the user can confirm without scrolling again.
        if (ConfigsHelper.getInstance().isAgreementRead(activity)) {
            hadScrollAndRead();
            isReadAndAgree = true;
            setIsReadAndAgreeUI();
        }
    }

    @Override
    protected void setViewsEvent() {
        sv_mts_agree.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each scroll of the text moves the seek bar to the matching position.
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_agree, seek_mts_agree);
            }
        });
        seek_mts_agree.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The returned progress is compared with 0.95: at 0.96 the text counts as read, at
                // 0.90 it does not, and nothing here clears the flag once it is set.
                if (ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_agree, seek_mts_agree, leftValue, isFromUser) > 0.95) {
                    hadScrollAndRead();
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {}

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {}
        });
        // Dragging the fast-scroll control moves the text and the seek bar together; horizontal
        // offsets are ignored.
        fscv_mts_fast_scroll_for_content.setOnMoveCallback(new FastScrollControllerView.OnMoveCallback() {
            @Override
            public void offsetY(int y) {
                ScrollViewSeekBarFastScrollTool.fastToScrollSeekAndScrollView(y, sv_mts_agree, seek_mts_agree);
            }

            @Override
            public void offsetX(int x) {

            }
        });
        ll_mts_to_click_read_and_agree.setOnClickListener(new OnceClickLongListener() {
            @Override
            public boolean isIntercept() {
                return !isScrollAndRead;
            }

            @Override
            public void onOnceClick(View v) {
                // 没有用户协议内容时不处理点击
                if (StringU.isNullOrEmpty(tv_mts_agree_detail.getText().toString())) {
                    return;
                }

                // Repeats the read check and prompts the user to scroll through the text first.
                if (!isScrollAndRead) {
                    toastW(R.string.mts_please_scroll_and_read);
                    return;
                }
                // Toggles the flag, so a second tap withdraws agreement and turns the confirm
                // button inactive again.
                isReadAndAgree = !isReadAndAgree;
                setIsReadAndAgreeUI();
            }
        });
        btn_mts_agree_make_sure.setOnClickListener(new OnceClickLongListener() {
            @Override
            public boolean isIntercept() {
                return !isReadAndAgree;
            }

            @Override
            public void onOnceClick(View v) {
                if (!isReadAndAgree) {
                    toastW(R.string.mts_please_scroll_and_read);
                    return;
                }
                // 保存记录
                ConfigsHelper.getInstance().setAgreementRead(activity);
                // SINGLE just closes the activity. Every other type clears the back stack and
                // continues to the announcement or to login.
                if (agreementType == AgreementType.SINGLE) {
                    activity.finishActByUser();
                } else {
                    activity.fragBackTool.clear();
                    // 检测是否需要打开公告
                    InterfaceImplHelper.getInstance().checkNewAnnounceIsNeedShow(activity, new InterfaceImplHelper.OnCheckedNewAnnounce() {
                        @Override
                        public void onChecked(boolean hadNewAnnounce) {
                            // Checked again because the activity may be gone by the time the
                            // announcement check reports back.
                            if (!ActivityU.isActivityValid(activity)) {
                                return;
                            }
                            if (hadNewAnnounce) {
                                // A new announcement takes precedence; login starts only when
                                // there is none.
                                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, AnnounceFrag.newInstance(activity), true);
                            } else {
                                InterfaceImpl.getInstance().startLoginOrAutoLogin(activity);
                            }
                        }
                    });
                }
            }
        });
    }

    /** 设置 是否已阅读并同意 的ui状态 **/
    private void setIsReadAndAgreeUI() {
        // Updates the checkbox icon, button background and label colour from isReadAndAgree; call
        // it after every change to that flag.
        iv_mts_is_read_and_agree.setImageResource(isReadAndAgree ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);

        // 点了同意按钮可点
        btn_mts_agree_make_sure.setBackgroundResource(isReadAndAgree ? R.drawable.mts_bg_red_btn_radius_10 : R.drawable.mts_bg_red_btn_radius_10_frame);
        tv_mts_is_read_and_agree.setTextColor(getResources().getColor(isReadAndAgree ? R.color.mts_red_highlight : R.color.mts_white_FFF));
    }

    /** 阅读用户协议完成 **/
    public void hadScrollAndRead() {
        // Only ever set to true; no path in this fragment resets it.
        isScrollAndRead = true;
    }

    //region override

    @Override
    public void onDestroy() {
        // Destroys the presenter before the base class tears the fragment down.
        if (agreementP != null) {
            agreementP.onDestroy();
        }
        super.onDestroy();
    }

    //endregion
}
