/*
 * Shows the signed-in account screen. It reads the stored user, shows the email or else the phone
 * number, and wires buttons to password reset, the agreement pages and account closing. The
 * UserCenterP presenter created in initPresenter is asked for fresh account data in loadData. It
 * answers through onGetUserInfo, which replaces the cached user and redraws the same labels. The
 * display code and the click handlers share the user field, so a click acts on whichever user was
 * set last.
 */
package com.velvibex.micasdk.ui.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.config.enums.ResetPwFrom;
import com.velvibex.micasdk.config.enums.ResetPwType;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.ui.closeaccount.CloseAccountNoticeFrag;
import com.velvibex.micasdk.ui.privacy.ProtocolType;
import com.velvibex.micasdk.ui.privacy.ProtocolU;
import com.velvibex.micasdk.ui.psw.ResetPwFrag;

public class UserCenterFrag extends BaseBindPFragment implements IUserCenterView {

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private ImageView iv_mts_user_center_icon;
    private TextView tv_mts_account_info_01;
    private TextView tv_mts_account_info_02;
    private Button btn_mts_account_operate;
    private TextView tv_mts_to_user_agreement;
    private TextView tv_mts_to_user_private;
    private Button btn_mts_close_account;

    /**
     * Same object that initPresenter returns, kept with its concrete type so loadData can call
     * load() on it directly.
     */
    private UserCenterP userCenterP;
    /**
     * Filled from local storage in initViews and replaced only by a non-null server result. Both
     * setUserInfoUI and the password button read it.
     */
    private User user;

    /**
     * Reuses a fragment already registered in the activity's manager under this class's canonical
     * name, but only when its rootView is non-null. Otherwise a new fragment is built, so a found
     * fragment whose view was never created still yields a fresh instance.
     */
    public static UserCenterFrag newInstance(BaseActivity activity) {
        UserCenterFrag userCenterFrag = (UserCenterFrag) activity.getSupportFragmentManager().findFragmentByTag(UserCenterFrag.class.getCanonicalName());
        return userCenterFrag == null || userCenterFrag.rootView == null ? new UserCenterFrag() : userCenterFrag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_usercenter_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        userCenterP = new UserCenterP();
        return userCenterP;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        iv_mts_user_center_icon = rootView.findViewById(R.id.iv_mts_user_center_icon);
        tv_mts_account_info_01 = rootView.findViewById(R.id.tv_mts_account_info_01);
        tv_mts_account_info_02 = rootView.findViewById(R.id.tv_mts_account_info_02);
        btn_mts_account_operate = rootView.findViewById(R.id.btn_mts_account_operate);
        tv_mts_to_user_agreement = rootView.findViewById(R.id.tv_mts_to_user_agreement);
        tv_mts_to_user_private = rootView.findViewById(R.id.tv_mts_to_user_private);
        btn_mts_close_account = rootView.findViewById(R.id.btn_mts_close_account);

        tv_mts_title_name.setText(R.string.mts_account_info);
        fl_mts_title_back.setVisibility(View.VISIBLE);
        user = UserHelper.getInstance().getUser(activity);
        // When the check reports no usable local user, the method stops here and the account
        // labels are never filled.
        if(InterfaceImpl.getInstance().checkLocalUserIfNoneThenLogout(user, activity)) return;
        setUserInfoUI();
    }

    private void setUserInfoUI() {
        tv_mts_account_info_02.setVisibility(View.VISIBLE);
        btn_mts_account_operate.setText(R.string.mts_change_pw);
        iv_mts_user_center_icon.setImageResource(R.drawable.mts_ic_pelnera);

        String phone = user.getPhoneNum();
        String email = user.getEmail();

        // Email takes priority over phone. With email null or empty and a phone set, the phone is
        // shown; with both set, the email is shown.
        String account = phone;
        if(StringU.isNotNullOrEmpty(email))
            account = email;

        tv_mts_account_info_01.setText(R.string.mts_your_pelnera_account);
        tv_mts_account_info_02.setText(account);
    }

    @Override
    protected void setViewsEvent() {
        //返回按钮
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.onBackPressed();
            }
        });

        //修改密码按钮
        btn_mts_account_operate.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Follows the same rule as the displayed account: EMAIL when an email is present,
                // PHONE otherwise, so the reset screen targets the identifier the user sees.
                ResetPwType type = ResetPwType.PHONE;
                String email  = user.getEmail();
                if(StringU.isNotNullOrEmpty(email)) type = ResetPwType.EMAIL;

                // Opens the reset screen in the SDK container and marks the request as coming from
                // the user center.
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, ResetPwFrag.newInstance(activity, type, ResetPwFrom.USER_CENTER), true);
            }
        });

        //用户协议
        tv_mts_to_user_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                ProtocolU.showToSystemBrowser(ProtocolType.AGREEMENT_PROTOCOL, getActivity());
            }
        });

        //隐私协议
        tv_mts_to_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                ProtocolU.showToSystemBrowser(ProtocolType.PRIVACY_PROTOCOL, getActivity());
            }
        });

        //注销按钮
        btn_mts_close_account.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountNoticeFrag.newInstance(activity),true);
            }
        });
    }

    @Override
    protected void loadData() {
       // Starts the server refresh; the result arrives later, asynchronously, in onGetUserInfo.
       userCenterP.load();
    }

    @Override
    public void onGetUserInfo(User user) {
        //请求用户信息回调，user == null时，获取用户信息失败
        if(user != null){
            this.user = user;
            setUserInfoUI();
        }
    }
}
