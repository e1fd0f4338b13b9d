/*
 * Shows a play-time limit notice whose buttons and texts depend on an AttentionGameTimeLimitType,
 * the hours already played and an upper-limit hour string. newInstance reuses a fragment already
 * registered under the class's canonical name if its view exists, refreshing that fragment at once
 * through resetUIByType. In every case newInstance stores the three values in a fresh arguments
 * Bundle. When the view is built, initViews binds the views and replays those arguments through
 * resetUIByType, so one method drives both first display and later updates. setViewsEvent wires
 * the buttons either to the anti-addiction exit or to the user center.
 */
package com.velvibex.micasdk.ui.attention;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.config.enums.AttentionGameTimeLimitType;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.ui.usercenter.UserCenterFrag;

import java.io.Serializable;

public class AttentionGameTimeLimitFrag extends BaseFragment {
    private TextView tv_mts_attention_notice;
    private TextView tv_mts_attention_detail;
    private Button btn_mts_attention_single;
    private RelativeLayout rl_mts_attention_double;
    private Button btn_mts_attention_double_01;
    private Button btn_mts_attention_double_02;

    private static final String ATTENTION_TYPE = "attention_type";
    private static final String PLAYED_TIME_HOUR = "played_time_hour";
    private static final String TIME_UPPER_LIMIT_HOUR = "time_upper_limit_hour";
    /**
     * Fallback used by initViews when the arguments hold no type.
     */
    private AttentionGameTimeLimitType attentionType = AttentionGameTimeLimitType.GUEST_GAME_TIME;

    @NonNull
    public static AttentionGameTimeLimitFrag newInstance(@NonNull BaseActivity activity,
                                                         @NonNull AttentionGameTimeLimitType attentionType,
                                                         @NonNull String playedTimeHour,
                                                         @NonNull String timeUpperLimitHour) {
        // The lookup only finds a fragment added with this class's canonical name as its tag. A
        // found fragment whose rootView is null is replaced by a new one, because resetUIByType
        // needs the bound views.
        AttentionGameTimeLimitFrag attentionGameTimeLimitFrag = (AttentionGameTimeLimitFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(AttentionGameTimeLimitFrag.class.getCanonicalName());
        if (attentionGameTimeLimitFrag == null || attentionGameTimeLimitFrag.rootView == null) {
            attentionGameTimeLimitFrag = new AttentionGameTimeLimitFrag();
        } else {
            // An existing, laid-out fragment is updated in place before its arguments are
            // replaced, so the visible texts change without waiting for initViews.
            attentionGameTimeLimitFrag.resetUIByType(attentionType, playedTimeHour, timeUpperLimitHour);
        }
        // Arguments are rewritten for both new and reused fragments, so a later initViews shows
        // the latest values.
        Bundle bundle = new Bundle();
        bundle.putSerializable(ATTENTION_TYPE, attentionType);
        bundle.putSerializable(PLAYED_TIME_HOUR, playedTimeHour);
        bundle.putSerializable(TIME_UPPER_LIMIT_HOUR, timeUpperLimitHour);
        attentionGameTimeLimitFrag.setArguments(bundle);
        return attentionGameTimeLimitFrag;
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState, View rootView) {
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_attention_game_time_limit_frag;
    }

    @Override
    protected void initViews() {
        tv_mts_attention_notice = rootView.findViewById(R.id.tv_mts_attention_notice);
        tv_mts_attention_detail = rootView.findViewById(R.id.tv_mts_attention_detail);

        btn_mts_attention_single = rootView.findViewById(R.id.btn_mts_attention_single);
        rl_mts_attention_double = rootView.findViewById(R.id.rl_mts_attention_double);
        btn_mts_attention_double_01 = rootView.findViewById(R.id.btn_mts_attention_double_01);
        btn_mts_attention_double_02 = rootView.findViewById(R.id.btn_mts_attention_double_02);

        // Without arguments the views are bound but no text or visibility is set, and
        // attentionType keeps its field default.
        if (getArguments() == null) {
            LogU.e("AttentionGameTimeLimitFrag 参数错误");
            return;
        }
        Serializable attentionTypeSer = getArguments().getSerializable(ATTENTION_TYPE);
        // A missing type falls back to GUEST_GAME_TIME. The cast expects the value under
        // ATTENTION_TYPE to be this enum, which is how newInstance stores it.
        attentionType = attentionTypeSer != null ? (AttentionGameTimeLimitType) attentionTypeSer :
                AttentionGameTimeLimitType.GUEST_GAME_TIME;
        // A missing played time shows "0". A missing upper limit is passed as an empty string, so
        // resetUIByType applies the per-type default.
        resetUIByType(attentionType,
                getArguments().getString(PLAYED_TIME_HOUR, "0"),
                getArguments().getString(TIME_UPPER_LIMIT_HOUR, ""));
    }

    /**
     * Needs the views bound by initViews and the activity field, which is used for string lookup,
     * to be set before it is called.
     */
    public void resetUIByType(@NonNull AttentionGameTimeLimitType attentionType,
                              @NonNull String playedTimeHour,
                              @NonNull String timeUpperLimitHour) {
        this.attentionType = attentionType;
        // Guest mode shows the two-button row and hides the single button, and both nonage types
        // do the reverse, so only one button group is visible.
        rl_mts_attention_double.setVisibility(this.attentionType == AttentionGameTimeLimitType.GUEST_GAME_TIME ?
                View.VISIBLE : View.GONE);
        btn_mts_attention_single.setVisibility(this.attentionType == AttentionGameTimeLimitType.GUEST_GAME_TIME ?
                View.GONE : View.VISIBLE);
        switch (this.attentionType) {
            case GUEST_GAME_TIME:
                btn_mts_attention_double_01.setText(R.string.mts_logout);
                btn_mts_attention_double_02.setText(R.string.mts_register_pelnera_passport);

                tv_mts_attention_notice.setText(String.format(activity.getString(R.string.mts_game_time_limit), playedTimeHour));
                // An empty limit or "1.0" is shown as "1". For example, "1.0" yields "1" while
                // "2.5" is kept as is.
                timeUpperLimitHour = StringU.isNullOrEmpty(timeUpperLimitHour) || timeUpperLimitHour.equals("1.0") ? "1" :
                        timeUpperLimitHour;
                tv_mts_attention_detail.setText(String.format(activity.getString(R.string.mts_guest_login_attention),
                        timeUpperLimitHour));
                break;
            case NONAGE_GAME_TIME_NORMAL_DAY:
                btn_mts_attention_single.setText(R.string.mts_logout);
                tv_mts_attention_notice.setText(String.format(activity.getString(R.string.mts_game_time_limit), playedTimeHour));
                // Only an empty limit is replaced here, by "1.5". A value like "1.0" is shown
                // unchanged.
                timeUpperLimitHour = StringU.isNullOrEmpty(timeUpperLimitHour) ? "1.5" : timeUpperLimitHour;
                tv_mts_attention_detail.setText(String.format(activity.getString(R.string.mts_prevention_game_time_normal_attention),
                        timeUpperLimitHour));
                break;
            case NONAGE_GAME_TIME_HOLIDAY:
                btn_mts_attention_single.setText(R.string.mts_logout);
                tv_mts_attention_notice.setText(String.format(activity.getString(R.string.mts_game_time_limit), playedTimeHour));
                // An empty limit or "3.0" becomes "3", and other values such as "4" pass through.
                timeUpperLimitHour = StringU.isNullOrEmpty(timeUpperLimitHour) || timeUpperLimitHour.equals("3.0") ? "3" :
                        timeUpperLimitHour;
                tv_mts_attention_detail.setText(String.format(activity.getString(R.string.mts_prevention_game_time_holiday_attention),
                        timeUpperLimitHour));
                break;
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        // The single button and the first guest button both trigger the same anti-addiction exit
        // through InterfaceImpl.
        btn_mts_attention_single.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImpl.getInstance().antiAddictionOut(activity);
            }
        });
        btn_mts_attention_double_01.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImpl.getInstance().antiAddictionOut(activity);
            }
        });
        btn_mts_attention_double_02.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The second guest button opens UserCenterFrag in the SDK container through the
                // activity's fragBackTool instead of leaving.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, UserCenterFrag.newInstance(activity), true);
            }
        });
    }
}
