/*
 * Shows the account-switch page: a bar displays one stored user, tapping the bar opens or closes a
 * drop-down list of all stored users, and the main button logs in with the selected user's saved
 * token. selectedUser is the shared state. resetUI seeds it from the first stored user, taps and
 * deletions in the popup list replace it, and tokenLogin reads it. A successful token login either
 * opens real-name verification or closes the activity and reports the user to the game. A failed
 * one falls back to password login for email accounts and to SMS login for the rest. The popup and
 * its list are built on first open and reused afterwards.
 */
package com.velvibex.micasdk.ui.switchaccount;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.PxDpU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.decoration.RVDecoration;
import com.velvibex.baselib.view.tool.PopupWindowHelper;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseFragment;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.custom.tools.RvFastScroller;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.CallbackGameManager;
import com.velvibex.micasdk.sdk.InterfaceImpl;
import com.velvibex.micasdk.sdk.SdkStatics;
import com.velvibex.micasdk.ui.login.LoginFrag;
import com.velvibex.micasdk.ui.login.phonesms.LoginPhoneSmsFrag;
import com.velvibex.micasdk.ui.loginauto.LoginAutoTokenHelper;
import com.velvibex.micasdk.ui.realname.RealNameFrag;

import java.util.HashMap;
import java.util.List;

/**
 * Usage: switchAccount page
 */
public class SwitchAccountFrag extends BaseFragment {

    /**
     * Main-thread handler used to delay building the popup until after the soft keyboard has been
     * asked to hide.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Views of the bar that shows the selected user; SwitchAccountListAdapter finds the same view
     * ids in each popup row.
     */
    private RelativeLayout rl_mts_to_login_this_account;
    private RelativeLayout rl_mts_account_area;
    private ImageView iv_mts_ic_account_type;
    private TextView tv_mts_account_name;
    private TextView tv_mts_last_login_time;
    private ImageView iv_mts_switch_account_operate;

    /**
     * Created once, on the first popup open, and kept afterwards, so the popup's width and height
     * are fixed from that first open.
     */
    private PopupWindowHelper popupWindowHelper;
    //Used to popup the height of the window base item
    private float oneAccountItemHeightPx = 0f;
    /**
     * Mirrors whether the popup is open. Bar taps flip it, and the popup's dismiss listener sets
     * it back to false, so the arrow stays right when the popup closes by an outside touch or
     * onPause.
     */
    private boolean isAccountListShow = false;

    /**
     * User shown in the bar and passed to token login; stays null while no users are stored, until
     * tokenLogin puts a blank User here.
     */
    private User selectedUser;

    private Button btn_mts_phone_sms_register_and_login;

    private TextView tv_to_other_login;

    /**
     * Reuses the fragment already registered under this class's canonical name when its view
     * exists, refreshing it to the current first stored user. Otherwise, including when the found
     * fragment has no view yet, a new instance is returned that fills itself in initViews.
     */
    public static SwitchAccountFrag newInstance(BaseActivity activity) {
        SwitchAccountFrag frag = (SwitchAccountFrag)
                activity.getSupportFragmentManager().findFragmentByTag(SwitchAccountFrag.class.getCanonicalName());
        if (null != frag && null != frag.rootView) {
            frag.resetUI();
        } else {
            frag = new SwitchAccountFrag();
        }
        return frag;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_switch_account_frag;
    }

    @Override
    protected void initViews() {
        FrameLayout fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        fl_mts_title_close.setVisibility(View.VISIBLE);
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Closing finishes the host activity without reporting any login to the game.
                activity.finishActNormal();
            }
        });

        rl_mts_to_login_this_account = rootView.findViewById(R.id.rl_mts_to_login_this_account);
        rl_mts_account_area = rootView.findViewById(R.id.rl_mts_account_area);
        iv_mts_ic_account_type = rootView.findViewById(R.id.iv_mts_ic_account_type);
        tv_mts_account_name = rootView.findViewById(R.id.tv_mts_account_name);
        tv_mts_last_login_time = rootView.findViewById(R.id.tv_mts_last_login_time);
        iv_mts_switch_account_operate = rootView.findViewById(R.id.iv_mts_switch_account_operate);
        //The whole bar handles the click, not the switch button
        iv_mts_switch_account_operate.setClickable(false);

        btn_mts_phone_sms_register_and_login = rootView.findViewById(R.id.btn_mts_phone_sms_register_and_login);
        tv_to_other_login = rootView.findViewById(R.id.tv_to_other_login);
        // Must run after the findViewById calls above, because showSelectedUserToUI writes into
        // those views.
        resetUI();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setViewsEvent() {
        rl_mts_to_login_this_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: the first tap shows the up arrow and opens the popup, the next shows the
                // down arrow and dismisses it, and so on.
                isAccountListShow = !isAccountListShow;
                iv_mts_switch_account_operate.setImageResource(isAccountListShow ? R.drawable.mts_ic_up : R.drawable.mts_ic_down);
                if (isAccountListShow) {
                    showRememberAccountPopup();
                } else {
                    dismissRememberAccountPopup();
                }
            }
        });
        btn_mts_phone_sms_register_and_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                tokenLogin();
            }
        });
        tv_to_other_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // An empty phone number opens SMS login with nothing prefilled.
                toPhoneNumLogin("");
            }
        });
    }


    private void resetUI() {
        setFirstUserToSelectedUser();
        showSelectedUserToUI();
        // The bar height is read 100 ms later so that layout has run first. If it is still 0 when
        // the popup is first built, initRememberAccountPopupView substitutes 43dp.
        SdkStatics.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != rl_mts_account_area) {
                    oneAccountItemHeightPx = rl_mts_account_area.getHeight();
                }
                LogCatU.i("oneAccountItemHeightPx = " + oneAccountItemHeightPx);
            }
        }, 100);
    }

    private void tokenLogin() {
        if (!ActivityU.isActivityValid(getActivity())) {
            return;
        }
        // With no stored user, an empty User is created so the token login call is still made
        // instead of being skipped.
        if (null == selectedUser) {
            selectedUser = new User();
        }
        LoginAutoTokenHelper.getInstance().login(getActivity(), selectedUser, false, new LoginAutoTokenHelper.OnCallback() {
            @Override
            public void onSuccess(User user) {
                onLoginSuccess(user);
            }

            @Override
            public void onFail() {
                onTokenLoginFailed();
            }
        });
    }

    private void onLoginSuccess(User user) {
        // A user who is not real-name verified is sent to the real-name page when the config
        // requires it, and the game gets no onLogin yet. Otherwise the activity closes first and
        // then the game is notified.
        if (!user.isReal() && ConfigsHelper.getInstance().isMustRealName()) {
            RealNameFrag.clearOtherFragThenShow(activity);
        } else {
            activity.finishActNormal();
            CallbackGameManager.onLogin(user);
        }
    }

    private void onTokenLoginFailed() {
        // selectedUser is non-null here because tokenLogin creates one before logging in. Email
        // accounts open password login with the email under ACCOUNT_NAME; all others open SMS
        // login prefilled with their phone number.
        if (selectedUser.isEmailUser()) {
            HashMap<LoginFrag.PswLoginParamKeys, String> map = new HashMap<>();
            map.put(LoginFrag.PswLoginParamKeys.ACCOUNT_NAME, selectedUser.getEmail());
            activity.fragBackTool.show(SDKConfig.CONTAINER_ID, LoginFrag.getInstance(activity, map), true);
        } else {
            toPhoneNumLogin(selectedUser.getPhoneNum());
        }
    }

    private void toPhoneNumLogin(String phoneNum) {
        LoginPhoneSmsFrag.clearOtherFragThenShow(activity, phoneNum, true);
    }

    private User getSelectedUser() {
        return selectedUser;
    }


    private void setSelectedUser(User user) {
        selectedUser = user;
    }

    private void setFirstUserToSelectedUser() {
        List<User> userList = UserHelper.getInstance().getUserList(activity);
        // With no stored users, selectedUser is left as it was, so resetUI keeps the earlier
        // selection and the bar is not changed.
        if (userList.isEmpty()) {
            return;
        }
        setSelectedUser(userList.get(0));
    }

    private void showSelectedUserToUI() {
        if (null == selectedUser) {
            return;
        }
        // Email accounts show the raw account. Phone accounts show it through
        // StringU.coverPhoneNum, the same way each popup row does.
        if (selectedUser.isEmailUser()) {
            iv_mts_ic_account_type.setImageResource(R.drawable.mts_ic_email);
            tv_mts_account_name.setText(selectedUser.getAccount());

        } else {
            iv_mts_ic_account_type.setImageResource(R.drawable.mts_ic_phone);
            tv_mts_account_name.setText(StringU.coverPhoneNum(selectedUser.getAccount()));
        }
        // Elapsed text from the stored last login time to now, inserted into the tip's format
        // string.
        String spaceOfTimes = TimeU.getSpaceOfTimes(selectedUser.getLastLoginTime(), System.currentTimeMillis());
        tv_mts_last_login_time.setText(String.format(activity.getString(R.string.mts_last_login_time_tip), spaceOfTimes));
    }

    private void showRememberAccountPopup() {
        SoftKeyboardU.hideSoftKeyboard(activity);
        // After a 50 ms delay the popup is built if needed, its list is filled on first use, and
        // it drops below the bar with offsets 0 and 2.
        mainHandler.postDelayed(() -> {
            initRememberAccountPopupView();
            setRememberAccountPopupData();
            if (null != popupWindowHelper) {
                popupWindowHelper.showPopupAsDropDown(0, 2);
            } else {
                LogU.e("popupWindowHelper is null");
            }
        }, 50);
    }

    private void dismissRememberAccountPopup() {
        if (null != popupWindowHelper) {
            popupWindowHelper.dismissPopup();
        }
    }

    private void initRememberAccountPopupView() {
        // The size is computed only here, on first creation. For example, with the 43dp fallback,
        // one stored user gives a 43dp popup, while two or more give 86dp, so longer lists scroll
        // inside two rows.
        if (null == popupWindowHelper) {
            List<User> userList = UserHelper.getInstance().getUserList(activity);
            if (oneAccountItemHeightPx == 0f) {
                oneAccountItemHeightPx = PxDpU.dip2px(43);
            }
            int popupH = (int) (userList.size() > 1 ? 2 * oneAccountItemHeightPx : oneAccountItemHeightPx);

            popupWindowHelper = new PopupWindowHelper();
            popupWindowHelper.initPopup(rl_mts_account_area,
                    R.layout.mts_switch_account_list,
                    getResources().getDrawable(R.drawable.mts_bg_switch_account_list),
                    rl_mts_account_area.getWidth(), popupH);
            // Keeps isAccountListShow and the arrow in step however the popup is dismissed.
            popupWindowHelper.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isAccountListShow = false;
                    if (null != iv_mts_switch_account_operate) {
                        iv_mts_switch_account_operate.setImageResource(R.drawable.mts_ic_down);
                    }

                }
            });

        }
    }

    private void setRememberAccountPopupData() {
        // When called before the helper exists, this only creates the popup and leaves its list
        // empty. showRememberAccountPopup always creates the helper first, so it takes the path
        // below.
        if (null == popupWindowHelper) {
            initRememberAccountPopupView();
            return;
        }

        RecyclerView accountList = popupWindowHelper.getPopupWindow().getContentView().findViewById(R.id.rv_mts_switch_account_list);
        // An adapter already set means the list was filled on an earlier open. The same adapter
        // and list are kept, so rows deleted earlier stay gone.
        if (null != accountList.getAdapter()) {
            return;
        }
        accountList.setLayoutManager(new LinearLayoutManager(activity));
        accountList.setHasFixedSize(true);
        accountList.addItemDecoration(new RVDecoration(activity, 0.5f, getResources().getColor(R.color.mts_edit_row_divider)));
        accountList.setNestedScrollingEnabled(false);

        List<User> userList = UserHelper.getInstance().getUserList(activity);
        SwitchAccountListAdapter accountListAdapter = getSwitchAccountListAdapter(userList);
        accountList.setAdapter(accountListAdapter);

        bindFastScroller(accountList);
    }

    private SwitchAccountListAdapter getSwitchAccountListAdapter(List<User> userList) {
        SwitchAccountListAdapter accountListAdapter = new SwitchAccountListAdapter(userList);
        // Only the user is used: it becomes the selection, the bar is redrawn and the popup
        // closes.
        accountListAdapter.setOnItemClick((position, view, user) -> {
            setSelectedUser(user);
            showSelectedUserToUI();
            dismissRememberAccountPopup();
        });

        // Receives the users left after a deletion. If none are left, the activity closes and
        // loginAliSim starts on the game activity. If one is left, it becomes the selection. With
        // more, the selection is kept while its openId still appears in the list; otherwise the
        // first stored user from UserHelper is selected.
        accountListAdapter.setOnItemDelResidue(list -> {
            if (list.isEmpty()) {
                activity.finishActNormal();
                InterfaceImpl.getInstance().loginAliSim(InterfaceImpl.getInstance().getGameActivity());
            } else {
                if (list.size() == 1) {
                    setSelectedUser(list.get(0));
                    showSelectedUserToUI();
                } else {
                    if (null != selectedUser) {
                        boolean delItemIsSelectedItem = false;
                        for (User user : list) {
                            if (user.getOpenId().equals(selectedUser.getOpenId())) {
                                delItemIsSelectedItem = true;
                            }
                        }
                        if (!delItemIsSelectedItem) {
                            User firstUserInUserList = UserHelper.getInstance().getFirstUserInUserList(getActivity());
                            if (null != firstUserInUserList) {
                                setSelectedUser(firstUserInUserList);
                                showSelectedUserToUI();
                            }
                        }
                    }
                }
            }
        });

        return accountListAdapter;
    }

    /**
     * The fastScroller initializes and binds to the corresponding state
     */
    private void bindFastScroller(RecyclerView rv) {
        // The vertical and horizontal scrollbars use the same thumb and track drawables and differ
        // only in size: 2dp wide vertically, 5dp high horizontally.
        StateListDrawable vThumbDrawable = (StateListDrawable) getResources().getDrawable(R.drawable.mts_rv_ver_thumb_sel);
        Drawable vTrackDrawable = getResources().getDrawable(R.drawable.mts_rv_ver_track);
        StateListDrawable hThumbDrawable = (StateListDrawable) getResources().getDrawable(R.drawable.mts_rv_ver_thumb_sel);
        Drawable hTrackDrawable = getResources().getDrawable(R.drawable.mts_rv_ver_track);
        int vScrollWidth = PxDpU.dip2px(2);
        int hScrollHeight = PxDpU.dip2px(5);

        new RvFastScroller(rv,
                vThumbDrawable, vTrackDrawable, hThumbDrawable, hTrackDrawable,
                vScrollWidth, hScrollHeight, 0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here also runs the dismiss listener, which resets the toggle flag and the
        // arrow.
        dismissRememberAccountPopup();
    }
}
