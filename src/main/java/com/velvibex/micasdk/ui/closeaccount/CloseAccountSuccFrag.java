/*
 * Final screen of account closing: it shows which account was closed and offers only a close
 * control. On view setup it reads the stored user and shows the phone number for phone users or
 * the email otherwise. Tapping close finishes the hosting activity.
 */
package com.velvibex.micasdk.ui.closeaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

public class CloseAccountSuccFrag extends BaseFragment implements IBaseView {

    private FrameLayout fl_mts_title_close;
    private TextView tv_mts_title_name;
    private TextView tv_mts_account;

    public static CloseAccountSuccFrag newInstance(BaseActivity activity) {
        CloseAccountSuccFrag frag = (CloseAccountSuccFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountSuccFrag.class.getCanonicalName());
        // A cached instance is reused only if its view still exists; otherwise a new one is made.
        boolean isNeedNew = frag == null || frag.rootView == null;
        return isNeedNew ? new CloseAccountSuccFrag() : frag;
    }
    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_succ_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_close = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_close);
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_account = (TextView) rootView.findViewById(R.id.tv_mts_account);

        fl_mts_title_close.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_close_account);

        User user = UserHelper.getInstance().getUser(activity);
        // With no stored user, the account line keeps whatever the layout sets.
        if (user != null) {
            if (user.isPhoneUser())
                tv_mts_account.setText(user.getPhoneNum());
            else tv_mts_account.setText(user.getEmail());
        }

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.finishActNormal();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Left empty; all view work happens in initViews.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }
}
