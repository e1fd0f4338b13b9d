/*
 * Collects a contact email during account closure and submits it along with the stored user's
 * phone number. The cached user is read once in initViews. setViewsEvent wires back navigation, a
 * submit click, and a text watcher that turns the submit button grey and unclickable while the
 * field is empty. A submit first checks the network, then the email text. Only when the user has a
 * phone number does it pass the data to the presenter created in initPresenter, and that
 * presenter's success callback shows the success fragment.
 */
package com.velvibex.micasdk.ui.closeaccount;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseBindPFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

/**
 * @FileName CloseAccountContactEmailFrag.java
 * @Description 联系邮箱
 */
public class CloseAccountContactEmailFrag extends BaseBindPFragment implements IContactEmailView {

    /**
     * Assigned only in initPresenter, which has to run before submit_contact_email can use it.
     */
    private ContactEmailP contactEmailP;

    /**
     * Reuses the fragment already registered under this class's canonical name, but only if its
     * root view still exists; a found instance without an inflated view is replaced by a new one.
     */
    public static CloseAccountContactEmailFrag newInstance(BaseActivity activity){
        CloseAccountContactEmailFrag closeAccountContactEmailFrag = (CloseAccountContactEmailFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountContactEmailFrag.class.getCanonicalName());
        return ((closeAccountContactEmailFrag == null || closeAccountContactEmailFrag.rootView == null) ? new CloseAccountContactEmailFrag() : closeAccountContactEmailFrag);
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_contact_email_frag;
    }

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private EditText edt_mts_contact_email;
    private Button btn_mts_submit;

    @Override
    protected void initViews() {
        fl_mts_title_back = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        edt_mts_contact_email = (EditText) rootView.findViewById(R.id.edt_mts_contact_email);
        btn_mts_submit = (Button) rootView.findViewById(R.id.btn_mts_submit);

        fl_mts_title_back.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_close_account);

        // Read once here, so a later submit uses the user as it was when the views were set up,
        // not a fresh copy.
        user = UserHelper.getInstance().getUser(activity);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.onBackPressed();
            }
        });
        btn_mts_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                submit_contact_email();
            }
        });
        edt_mts_contact_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The field itself is read rather than s. Because this runs only on a change, the
                // button keeps whatever look and clickability the layout gives it until the first
                // edit.
                if (StringU.isNullOrEmpty(edt_mts_contact_email.getText().toString())) {
                    btn_mts_submit.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
                    btn_mts_submit.setClickable(false);
                } else {
                    btn_mts_submit.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
                    btn_mts_submit.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private User user;

    @Override
    public BasePresenter initPresenter() {
        return contactEmailP = new ContactEmailP();
    }

    /**
     * Checks run in order: network, then empty input, then email format. The first one that fails
     * shows its message and returns, and the two email messages stay up for 4000 ms (4 s).
     */
    private void submit_contact_email(){
        if (!NetU.isNetOK(CloseAccountContactEmailFrag.this.activity)) {
            CloseAccountContactEmailFrag.this.activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        String email = edt_mts_contact_email.getText().toString();

        if (StringU.isNullOrEmpty(email)){
            activity.getMsgDialog().setDurationMillis(4000L).show(getString(R.string.mts_please_input_email));
            return;
        }else if (!StringU.isEmail(email)){
            activity.getMsgDialog().setDurationMillis(4000L).show(getString(R.string.mts_email_error));
            return;
        }
        // With no user, or a user without a phone number, the submit ends here with no message and
        // no request sent.
        if (user != null && !StringU.isNullOrEmpty(user.getPhoneNum())) {
            contactEmailP.submitContactEmail(user.getPhoneNum(), "+86", email);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /****************************************************  IContactEmailView 业务回调处理    **************************************************/

    @Override
    public void onsubmitContactEmailSuccess() {
        // Reached after the presenter reports success; the success fragment is shown in the shared
        // SDK container.
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountSuccFrag.newInstance(activity), true);
    }

    @Override
    public void onsubmitContactEmailFail() {

    }

    /****************************************************  IContactEmailView 业务回调处理    **************************************************/

}
