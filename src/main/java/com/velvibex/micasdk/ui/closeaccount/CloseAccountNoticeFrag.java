/*
 * Shows a confirmation notice before account closure, offering a choice of two buttons. The first
 * button leaves through the activity's back handling. The second opens the close-account agreement
 * fragment in the SDK container, continuing the closure flow. newInstance reuses a fragment
 * already registered under this class's canonical name when its root view still exists.
 */
package com.velvibex.micasdk.ui.closeaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.config.SDKConfig;

/**
 * @FileName CloseAccountNoticeFrag.java
 * @Description 注销帐号确认 notice
 */
public class CloseAccountNoticeFrag extends BaseFragment {

    public static CloseAccountNoticeFrag newInstance(BaseActivity activity){
        CloseAccountNoticeFrag closeAccountNoticeFrag = (CloseAccountNoticeFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountNoticeFrag.class.getCanonicalName());
        return ((closeAccountNoticeFrag == null || closeAccountNoticeFrag.rootView == null) ? new CloseAccountNoticeFrag() : closeAccountNoticeFrag);
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_notice_frag;
    }

    /**
     * Left empty: all view setup happens in initViews, and the click handlers are added in
     * setViewsEvent.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    private TextView tv_mts_title_name;
    private Button btn_mts_close_account_notice_double_01;
    private Button btn_mts_close_account_notice_double_02;

    @Override
    protected void initViews() {
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        btn_mts_close_account_notice_double_01 = (Button) rootView.findViewById(R.id.btn_mts_close_account_notice_double_01);
        btn_mts_close_account_notice_double_02 = (Button) rootView.findViewById(R.id.btn_mts_close_account_notice_double_02);

        // Only the title is set; this screen has no visible back control of its own.
        tv_mts_title_name.setText(R.string.mts_notice);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        btn_mts_close_account_notice_double_01.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Goes through the activity's back handling rather than calling the fragment back
                // tool directly.
                activity.onBackPressed();
            }
        });

        btn_mts_close_account_notice_double_02.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Continues the closure flow by showing the agreement fragment in the same
                // container.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountAgreementFrag.newInstance(activity), true);
            }
        });
    }
}
