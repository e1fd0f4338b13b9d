/*
 * Screen shown after a guest binds an account. Its only action is the close button, which reports
 * the stored user to the game and finishes the activity. clearOtherFragThenShow is the entry point
 * that pushes it into the SDK container.
 */
package com.velvibex.micasdk.ui.guest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.utils.CallbackDataCreateU;

public class GuestRegisterSuccessFrag extends BaseFragment {

    @NonNull
    public static GuestRegisterSuccessFrag newInstance(@NonNull BaseActivity act) {
        // A fragment already registered under the class's canonical name is reused only if its
        // rootView has been built; otherwise a new instance is created.
        GuestRegisterSuccessFrag frag = (GuestRegisterSuccessFrag) act.getSupportFragmentManager().findFragmentByTag(GuestRegisterSuccessFrag.class.getCanonicalName());
        return frag == null || frag.rootView == null ? new GuestRegisterSuccessFrag() : frag;
    }

    /**
     * 清除之前显示的Frag，然后再显示当前要显示的Frag
     */
    public static void clearOtherFragThenShow(BaseActivity act) {
        GuestRegisterSuccessFrag newFrag = newInstance(act);
        act.fragBackTool.clear(newFrag);
        act.fragBackTool.show(SDKConfig.CONTAINER_ID, newFrag, true);
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_guest_register_success_frag;
    }

    private FrameLayout fl_mts_title_close;
    private TextView tv_mts_title_name;

    @Override
    protected void initViews() {
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        // Only the close control is shown in the title bar; the title text is hidden and no back
        // control is set up.
        tv_mts_title_name.setVisibility(View.GONE);
        fl_mts_title_close.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                User nowUser = UserHelper.getInstance().getUser(activity);
                // With no stored user the tap does nothing: no callback fires and the activity
                // stays open.
                if(nowUser != null){
                    // The event type reported is GUEST_BIND_PHONE_SUCCESS, with the user packed by
                    // CallbackDataCreateU.userData.
                    InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GUEST_BIND_PHONE_SUCCESS, CallbackDataCreateU.userData(nowUser));
                    activity.finishActNormal();
                }
            }
        });
    }

    @Override
    protected void loadData() {
    }

}
