/*
 * Lets a user who forgot the password choose to reset it by phone or by email. Each button shows a
 * ResetPwFrag in the SDK container through the activity's fragBackTool, with the matching
 * ResetPwType and ResetPwFrom.OTHERS, while the title back control hands off to the activity's
 * back handling. setViewsEvent uses the view fields that initViews fills, so initViews must run
 * first.
 */
package com.velvibex.micasdk.ui.psw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.config.enums.ResetPwFrom;
import com.velvibex.micasdk.config.enums.ResetPwType;

/**
 * <p/>
 * 忘记密码选择重置密码的方式
 */

public class ForgetPwFrag extends BaseFragment {

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private Button btn_mts_reset_pw_by_phone;
    private Button btn_mts_reset_pw_by_email;

    /**
     * 已有实例且视图已创建时复用，否则新建实例
     */
    public static ForgetPwFrag newInstance(BaseActivity activity) {
        // The lookup only finds an instance added under the canonical class name as its tag; if
        // none exists, thisPsw is null and a new fragment is returned.
        ForgetPwFrag thisPsw = (ForgetPwFrag) activity.getSupportFragmentManager().findFragmentByTag(ForgetPwFrag.class.getCanonicalName());
        if (thisPsw != null && thisPsw.rootView != null) {
            return thisPsw;
        } else {
            return new ForgetPwFrag();
        }
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_forget_pw_frag;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    /**
     * All four views come from rootView, so it must already hold the inflated mts_forget_pw_frag
     * layout; a missing id would leave a null field and fail at setText, setVisibility or the
     * later setOnClickListener calls.
     */
    @Override
    protected void initViews() {
        fl_mts_title_back = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        btn_mts_reset_pw_by_phone = (Button) rootView.findViewById(R.id.btn_mts_reset_pw_by_phone);
        btn_mts_reset_pw_by_email = (Button) rootView.findViewById(R.id.btn_mts_reset_pw_by_email);

        tv_mts_title_name.setText(R.string.mts_forget_pw_1);
        fl_mts_title_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.onBackPressed();
            }
        });
        btn_mts_reset_pw_by_phone.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The phone and email handlers differ only in ResetPwType; both mark the reset as
                // coming from ResetPwFrom.OTHERS.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, ResetPwFrag.newInstance(activity, ResetPwType.PHONE, ResetPwFrom.OTHERS));
            }
        });
        btn_mts_reset_pw_by_email.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, ResetPwFrag.newInstance(activity, ResetPwType.EMAIL, ResetPwFrom.OTHERS));
            }
        });
    }
}
