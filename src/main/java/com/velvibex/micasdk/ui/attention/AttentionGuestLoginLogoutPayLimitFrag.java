/*
 * Shows a notice whose layout and texts depend on an AttentionLoginLogoutPayLimitType passed in
 * the fragment arguments. resetUIByType sets a one-button layout for NONAGE_CANT_CHARGE and a
 * two-button layout for any other type. newInstance applies a new type at once to a fragment that
 * is being reused. Tapping the single button reports a pay failure to the game through
 * CallbackGameManager and finishes the activity.
 */
package com.velvibex.micasdk.ui.attention;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.config.enums.AttentionLoginLogoutPayLimitType;
import com.velvibex.micasdk.sdk.CallbackGameManager;

import java.io.Serializable;

/**
 * 游客登出支付限制提示
 */

public class AttentionGuestLoginLogoutPayLimitFrag extends BaseFragment {

    /**
     * Argument key under which newInstance stores the type and initViews reads it back.
     */
    private static final String ATTENTION_TYPE = "attention_type";

    private TextView tv_mts_attention_detail;
    private TextView tv_mts_title_name;

    private RelativeLayout rl_mts_attention_double;
    private Button btn_mts_attention_double_01;
    private Button btn_mts_attention_double_02;

    private Button btn_mts_attention_single;

    /**
     * Used until resetUIByType sets the type from the arguments.
     */
    private AttentionLoginLogoutPayLimitType attentionType = AttentionLoginLogoutPayLimitType.NONAGE_CANT_CHARGE;

    public AttentionLoginLogoutPayLimitType getAttentionType() {
        return attentionType;
    }

    /**
     * A reused fragment already has views, so its UI is reset at once. A new fragment gets its
     * type only from the arguments, when initViews runs. The arguments are replaced in both cases.
     */
    public static AttentionGuestLoginLogoutPayLimitFrag newInstance(BaseActivity activity,
                                                                    AttentionLoginLogoutPayLimitType attentionTypeNew) {
        AttentionGuestLoginLogoutPayLimitFrag frag = (AttentionGuestLoginLogoutPayLimitFrag)
                activity.getSupportFragmentManager().findFragmentByTag(AttentionGuestLoginLogoutPayLimitFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new AttentionGuestLoginLogoutPayLimitFrag();
        } else {
            frag.resetUIByType(attentionTypeNew);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(ATTENTION_TYPE, attentionTypeNew);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_attention_login_logout_pay_limit_frag;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected void initViews() {
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_attention_detail = (TextView) rootView.findViewById(R.id.tv_mts_attention_detail);

        btn_mts_attention_single = (Button) rootView.findViewById(R.id.btn_mts_attention_single);

        rl_mts_attention_double = (RelativeLayout) rootView.findViewById(R.id.rl_mts_attention_double);
        btn_mts_attention_double_01 = (Button) rootView.findViewById(R.id.btn_mts_attention_double_01);
        btn_mts_attention_double_02 = (Button) rootView.findViewById(R.id.btn_mts_attention_double_02);

        tv_mts_title_name.setText(R.string.mts_attention);

        // A missing type falls back to NONAGE_CANT_CHARGE, the same value as the field default.
        Serializable s = getArguments().getSerializable(ATTENTION_TYPE);

        resetUIByType(s != null ? (AttentionLoginLogoutPayLimitType) s : AttentionLoginLogoutPayLimitType.NONAGE_CANT_CHARGE);
    }

    public void resetUIByType(AttentionLoginLogoutPayLimitType attentionTypeNew) {
        attentionType = attentionTypeNew;

        // The two layouts exclude each other: NONAGE_CANT_CHARGE shows only the single button, and
        // every other type shows only the two-button row.
        rl_mts_attention_double.setVisibility(
                (attentionType == AttentionLoginLogoutPayLimitType.NONAGE_CANT_CHARGE) ? View.GONE : View.VISIBLE);
        btn_mts_attention_single.setVisibility(
                (attentionType == AttentionLoginLogoutPayLimitType.NONAGE_CANT_CHARGE) ? View.VISIBLE : View.GONE);

        // Only NONAGE_CANT_CHARGE sets texts here; for any other type the button and detail texts
        // are left as they were.
        switch (attentionType) {
            case NONAGE_CANT_CHARGE:
                btn_mts_attention_single.setText(R.string.mts_make_sure);
                tv_mts_attention_detail.setText(R.string.mts_nonage_cant_charge_attention);
                break;

        }
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_attention_single.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The pay failure is reported with an empty message before the activity is
                // finished.
                CallbackGameManager.onPayFail("");
                activity.finishActNormal();
            }
        });

        // Both double-button handlers read attentionType when clicked, not when registered, so a
        // reused fragment sees the type from its latest resetUIByType.
        btn_mts_attention_double_01.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                switch (attentionType) {

                }
            }
        });
        btn_mts_attention_double_02.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                switch (attentionType) {

                }
            }
        });

    }

    @Override
    protected void loadData() {

    }
}
