/*
 * Notice screen offering a guest to register an account. The back control hands off to the
 * activity's back handling. The confirm button pushes RegisterFrag into the SDK container.
 */
package com.velvibex.micasdk.ui.guest;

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
import com.velvibex.micasdk.ui.register.RegisterFrag;

public class GuestToRegisterNoticeFrag extends BaseFragment {

    @NonNull
    public static GuestToRegisterNoticeFrag newInstance(@NonNull BaseActivity act) {
        // An existing tagged instance is reused only when its rootView exists, so a found fragment
        // without a built view is replaced by a new one.
        GuestToRegisterNoticeFrag frag = (GuestToRegisterNoticeFrag) act.getSupportFragmentManager().findFragmentByTag(GuestToRegisterNoticeFrag.class.getCanonicalName());
        return frag == null || frag.rootView == null ? new GuestToRegisterNoticeFrag() : frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_guest_to_register_notice_frag;
    }

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private Button btn_mts_make_sure;

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        btn_mts_make_sure = rootView.findViewById(R.id.btn_mts_make_sure);
        // The title names the registration target, and only the back control is made visible.
        tv_mts_title_name.setText(R.string.mts_register_pelnera_passport);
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
        btn_mts_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // RegisterFrag.newInstance receives the activity, so it can look up its own
                // existing instance the same way.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, RegisterFrag.newInstance(activity), true);
            }
        });
    }

    @Override
    protected void loadData() {
    }

}
