/*
 * Screen for picking how to reset a forgotten password. The phone and email buttons each push
 * ResetPwFrag with the matching ResetPwType and ResetPwFrom.OTHERS. The back control hands off to
 * the activity's back handling.
 */
package com.velvibex.micasdk.ui.resetpw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.config.enums.ResetPwFrom;
import com.velvibex.micasdk.config.enums.ResetPwType;

public class ForgetPwFrag extends BaseFragment {

    public static @NonNull
    ForgetPwFrag newInstance(@NonNull BaseActivity act) {
        // A tagged instance is reused only when its rootView has been built; otherwise a new
        // fragment is returned.
        ForgetPwFrag frag = (ForgetPwFrag) act.getSupportFragmentManager().findFragmentByTag(ForgetPwFrag.class.getCanonicalName());
        return frag == null || frag.rootView == null ? new ForgetPwFrag() : frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_forget_pw_frag;
    }

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private Button btn_mts_reset_pw_by_phone;
    private Button btn_mts_reset_pw_by_email;

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        btn_mts_reset_pw_by_phone = rootView.findViewById(R.id.btn_mts_reset_pw_by_phone);
        btn_mts_reset_pw_by_email = rootView.findViewById(R.id.btn_mts_reset_pw_by_email);
        // Sets the title text and shows only the back control.
        tv_mts_title_name.setText(R.string.mts_forget_pw_1);
        fl_mts_title_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.onBackPressed();
            }
        });
        btn_mts_reset_pw_by_phone.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // This uses the two-argument show, while the guest screens pass true as a third
                // argument.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, ResetPwFrag.newInstance(activity, ResetPwType.PHONE, ResetPwFrom.OTHERS));
            }
        });
        btn_mts_reset_pw_by_email.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // This matches the phone button except for ResetPwType.EMAIL.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, ResetPwFrag.newInstance(activity, ResetPwType.EMAIL, ResetPwFrom.OTHERS));
            }
        });
    }

    @Override
    protected void loadData() {
    }

}
