/*
 * Shows a static screen for an account whose real-name check is already done. It sets the shared
 * title and wires one button that finishes the host activity. It loads no data and does nothing in
 * onCreateView.
 */
package com.velvibex.micasdk.ui.realname;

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

public class RealNameHadOKFrag extends BaseFragment {
    private TextView tv_mts_title_name;
    private Button btn_mts_back_to_game;

    /**
     * Same reuse rule as the form: a fragment found under this class's tag is kept only if its
     * rootView exists, otherwise a new one is made.
     */
    public static RealNameHadOKFrag newInstance(BaseActivity activity) {
        BaseFragment frag = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(RealNameHadOKFrag.class.getCanonicalName());
        return (frag == null || ((RealNameHadOKFrag) frag).rootView == null) ? new RealNameHadOKFrag() : (RealNameHadOKFrag) frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_real_name_had_ok_frag;
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        btn_mts_back_to_game = rootView.findViewById(R.id.btn_mts_back_to_game);
        tv_mts_title_name.setText(R.string.mts_real_name_title);
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_back_to_game.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // Going back only closes the activity; no callback to the game is made from this
                // screen.
                RealNameHadOKFrag.this.activity.finishActNormal();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }
}
