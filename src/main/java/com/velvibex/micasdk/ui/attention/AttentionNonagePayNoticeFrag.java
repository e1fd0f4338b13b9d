/*
 * Shows a notice before a minor's payment and carries the order's pay parameters through
 * unchanged. The parameter map comes in through the fragment arguments, or through resetUIByParams
 * when newInstance reuses a live fragment. On confirm it records a per-account "not today" choice
 * if checked and clears the fragment back stack. It then returns the parameters to the caller with
 * a dedicated result code and finishes the activity, so the caller can go on with the payment.
 */
package com.velvibex.micasdk.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.config.ActTransParamKey;
import com.velvibex.micasdk.config.enums.PayParamsKey;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 未成年充值提示
 */

public class AttentionNonagePayNoticeFrag extends BaseFragment {

    /**
     * The same key is used for the fragment arguments and for the extra in the result intent, so
     * the caller reads the map back under this name.
     */
    private static final String PAY_PARAMS = "pay_params";

    private TextView tv_mts_title_name;

    private LinearLayout ll_mts_to_click_today_no_notice;
    private ImageView iv_mts_is_today_notice;
    private Button btn_mts_make_sure;

    /**
     * Flipped by the checkbox row and read only by the confirm button.
     */
    private boolean isCheckTodayNo = false;
    /**
     * Stays null if the arguments are missing or hold the wrong type; confirm then sends a null
     * extra under PAY_PARAMS.
     */
    private HashMap<PayParamsKey, String> payParams;

    /**
     * A fragment that is reused gets the new map at once; a new one gets it in initViews from the
     * arguments set here.
     */
    public static AttentionNonagePayNoticeFrag newInstance(BaseActivity activity, HashMap<PayParamsKey, String> payParams) {
        AttentionNonagePayNoticeFrag frag = (AttentionNonagePayNoticeFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(AttentionNonagePayNoticeFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new AttentionNonagePayNoticeFrag();
        } else {
            frag.resetUIByParams(payParams);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(PAY_PARAMS, payParams);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_attention_nonage_pay_notice_frag;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected void initViews() {
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        TextView tv_mts_attention_detail = (TextView) rootView.findViewById(R.id.tv_mts_attention_detail);
        TextView tv_mts_attention_notice = (TextView) rootView.findViewById(R.id.tv_mts_attention_notice);

        ll_mts_to_click_today_no_notice = (LinearLayout) rootView.findViewById(R.id.ll_mts_to_click_today_no_notice);
        iv_mts_is_today_notice = (ImageView) rootView.findViewById(R.id.iv_mts_is_today_notice);

        btn_mts_make_sure = (Button) rootView.findViewById(R.id.btn_mts_make_sure);

        tv_mts_title_name.setText(R.string.mts_attention);

        // Missing arguments or a missing map are logged and leave payParams unset; the title has
        // already been set, so the view is still shown.
        if (getArguments() == null) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }
        Serializable payParamsTemp = getArguments().getSerializable(PAY_PARAMS);
        if (payParamsTemp == null) {
            LogU.e("some necessary order parameters are missing!!!");
            return;
        }
        HashMap<PayParamsKey, String> params = new HashMap<>();
        // The cast checks at run time only that the object is a HashMap, not the types of its keys
        // and values, so the catch covers only a value that is not a HashMap at all.
        try {
            params = (HashMap<PayParamsKey, String>) payParamsTemp;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return;
        }
        resetUIByParams(params);
    }

    /**
     * Only stores the map and touches no views, so newInstance can call it on a reused fragment
     * without depending on the view state.
     */
    private void resetUIByParams(HashMap<PayParamsKey, String> params) {
        payParams = params;
    }

    @Override
    protected void setViewsEvent() {
        ll_mts_to_click_today_no_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheckTodayNo = !isCheckTodayNo;
                LogU.d("isCheckTodayNo = " + isCheckTodayNo);
                iv_mts_is_today_notice.setImageResource(isCheckTodayNo ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
            }
        });
        btn_mts_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The choice is stored per account; with no logged-in user an empty account string
                // is used.
                if (isCheckTodayNo) {
                    User user = UserHelper.getInstance().getUser(activity);
                    ConfigsHelper.getInstance().setNonageOver8PayNoticeTodayNotShow(activity, user != null ? user.getAccount() : "");
                }


                // The fragment back stack is cleared before the result is set and the activity is
                // finished.
                activity.fragBackTool.clear();

                Intent intent = new Intent();
                intent.putExtra(PAY_PARAMS, payParams);
                // The result must be set before the activity finishes for the caller to receive
                // it; this code tells the caller that the result came from this notice.
                activity.setResult(ActTransParamKey.FOR_RESULT_CODE_WITH_NONAGE_PAY_NOTICE_FRAG, intent);

                // Finishes the activity through SDKActivityCache once the result is in place.
                SDKActivityCache.getInstance().finishActivity(activity);
            }
        });

    }

    @Override
    protected void loadData() {

    }

}
