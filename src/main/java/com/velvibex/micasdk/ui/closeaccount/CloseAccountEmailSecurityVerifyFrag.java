/*
 * Drives the email security check during account closure, using two countdown locks on its
 * buttons. The resend button is locked for 300 s as soon as the views are set up, and again after
 * each successful resend. While locked, its label shows the seconds left; when the countdown
 * finishes, the label resets and the button becomes clickable again. The verify button is locked
 * for 15 s after each verify result, whether it succeeded or failed, and success also shows the
 * close-account success fragment. onPause and onDetach cancel both countdowns, while the stored
 * remaining times let onResume restart them from where they stopped.
 */
package com.velvibex.micasdk.ui.closeaccount;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.base.BaseActivity;
import com.velvibex.micasdk.base.BaseMultiplePFragment;
import com.velvibex.micasdk.base.BasePresenter;
import com.velvibex.micasdk.config.SDKConfig;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class CloseAccountEmailSecurityVerifyFrag extends BaseMultiplePFragment implements IEmailSecurityVerifyView, IAgreementView {

    /**
     * 300_000 ms ticking every 1_000 ms gives a 300 s resend lock, shown to the user as whole
     * seconds.
     */
    private static final long RECENT_TIMER_MILLIS_TOTAL = 300_000;
    private static final long RECENT_TIMER_MILLIS_INTERVAL = 1_000;

    /**
     * 15_000 ms ticking every 1_000 ms locks the verify button for 15 s.
     */
    private static final long VERIFY_EMAIL_TIMER_MILLIS_TOTAL = 15_000;
    private static final long VERIFY_EMAIL_TIMER_MILLIS_INTERVAL = 1_000;

    /**
     * At most one timer of each kind is live at a time, because every start cancels the previous
     * instance first.
     */
    private ReCentCountDownTimer recentTimer;
    private VerifyEmailCountDownTimer verifyEmailTimer;
    /**
     * These hold the time left at the last tick, and 0 means no countdown is pending. A non-zero
     * value lets onResume() resume a countdown that onPause() cancelled.
     */
    private long recentTimerTickMs = 0;
    private long verifyEmailTimerTickMs = 0;

    /**
     * Both presenters are assigned in initPresenter and used by the two button handlers.
     */
    private EmailSecurityVerifyP emailSecurityVerifyP;
    private CloseAccountAgreementP closeAccountAgreementP;

    /**
     * Reuses the fragment found under this class's canonical name if its root view exists;
     * otherwise a new instance is created.
     */
    public static CloseAccountEmailSecurityVerifyFrag newInstance(BaseActivity activity){
        CloseAccountEmailSecurityVerifyFrag closeAccountEmailSecurityVerifyFrag = (CloseAccountEmailSecurityVerifyFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountEmailSecurityVerifyFrag.class.getCanonicalName());
        return ((closeAccountEmailSecurityVerifyFrag == null || closeAccountEmailSecurityVerifyFrag.rootView == null) ? new CloseAccountEmailSecurityVerifyFrag() : closeAccountEmailSecurityVerifyFrag);
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_verify_email_frag;
    }

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_email_address;
    private Button btn_mts_send_email_again;
    private Button btn_mts_verify_email_if_active;

    @Override
    protected void initViews() {
        fl_mts_title_back = (FrameLayout) rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = (TextView) rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_email_address = (TextView) rootView.findViewById(R.id.tv_mts_email_address);
        btn_mts_send_email_again = (Button) rootView.findViewById(R.id.btn_mts_send_email_again);
        btn_mts_verify_email_if_active = (Button) rootView.findViewById(R.id.btn_mts_verify_email_if_active);

        fl_mts_title_back.setVisibility(View.VISIBLE);
        tv_mts_title_name.setText(R.string.mts_account_security_verify);

        user = UserHelper.getInstance().getUser(activity);
        if (user != null) {
            tv_mts_email_address.setText(user.getEmail());
        }

        // Locks the resend button for the full countdown as soon as the views exist, before any
        // click has happened.
        firstTimeStartReCentCountDownTimerAndDisableBtn();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        });
        btn_mts_send_email_again.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onSendEmailAgainBtnClick();
            }
        });
        btn_mts_verify_email_if_active.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onVerifyEmailIfActiveBtnClick();
            }
        });
    }

    private User user;

    @Override
    public List<BasePresenter> initPresenter() {
        List<BasePresenter> presenterList = new ArrayList<>();
        presenterList.add(emailSecurityVerifyP = new EmailSecurityVerifyP());
        presenterList.add(closeAccountAgreementP = new CloseAccountAgreementP());
        return presenterList;
    }

    private void onSendEmailAgainBtnClick(){
        if (!NetU.isNetOK(CloseAccountEmailSecurityVerifyFrag.this.activity)) {
            CloseAccountEmailSecurityVerifyFrag.this.activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        // A successful send arrives as onSendDeleteVerifyMailSuccess, which restarts the resend
        // countdown.
        closeAccountAgreementP.sendDeleteVerifyMail(user.getEmail(), true);
    }

    private void onVerifyEmailIfActiveBtnClick(){
        if (!NetU.isNetOK(CloseAccountEmailSecurityVerifyFrag.this.activity)) {
            CloseAccountEmailSecurityVerifyFrag.this.activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }
        // The result comes back as onEmailSecurityVerifySuccess or onEmailSecurityVerifyFail, and
        // both of them lock this button.
        emailSecurityVerifyP.emailSecurityVerify(user.getEmail());
    }

    /****************************************************  IAgreementView 业务回调处理    **************************************************/

    @Override
    public void onTimeCheckSuccess() {

    }

    @Override
    public void onSendDeleteVerifyMailSuccess() {
        // The button only becomes clickable after onFinish has set recentTimerTickMs to 0, so a
        // restart from here normally runs the full 300 s.
        startReCentCountDownTimerAndDisableBtn();
    }

    @Override
    public void onPreFailToCtrlUI() {

    }

    @Override
    public void onSendDeleteVerifyMailFail() {

    }

    /****************************************************  IAgreementView 业务回调处理    **************************************************/

    /****************************************************  IEmailSecurityVerifyView 业务回调处理    **************************************************/
    @Override
    public void onEmailSecurityVerifySuccess() {
        // The verify lock starts before navigation, so the button is already counting down if the
        // user comes back to this fragment.
        startVerifyEmailCountDownTimerAndDisableBtn();
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountSuccFrag.newInstance(activity), true);
    }
    @Override
    public void onEmailSecurityVerifyFail() {
        startVerifyEmailCountDownTimerAndDisableBtn();
    }

    @Override
    public void onTimeCheckFail() {

    }

    /****************************************************  IEmailSecurityVerifyView 业务回调处理    **************************************************/

    private void firstTimeStartReCentCountDownTimerAndDisableBtn(){
        // Clearing any leftover time forces the full 300 s rather than resuming an earlier
        // countdown.
        recentTimerTickMs = 0;
        startReCentCountDownTimerAndDisableBtn();
    }

    private void startReCentCountDownTimerAndDisableBtn(){
        // Stopping first cancels any live timer, so two timers never write to the same button. The
        // text and clickability it restores are overwritten by the lines below and by the first
        // tick.
        stopReCentCountDownTimerAndEnableBtn();
        // Example: pausing with 123_000 ms left stores 123_000, and the new timer runs about 123
        // s. With 0 stored, it runs the full 300_000 ms.
        recentTimer = new ReCentCountDownTimer((recentTimerTickMs > 0 ? recentTimerTickMs : RECENT_TIMER_MILLIS_TOTAL), RECENT_TIMER_MILLIS_INTERVAL);
        recentTimer.start();
        btn_mts_send_email_again.setClickable(false);
    }

    private void stopReCentCountDownTimerAndEnableBtn(){
        cancelReCentTimer();
        if (btn_mts_send_email_again != null) {
            btn_mts_send_email_again.setText(R.string.mts_retry_get_verify);
            btn_mts_send_email_again.setClickable(true);
        }
    }

    /**
     * Unlike the stop method, this leaves recentTimerTickMs untouched, which is how onPause keeps
     * the remaining time for onResume.
     */
    private void cancelReCentTimer(){
        if (recentTimer != null){
            recentTimer.cancel();
            recentTimer = null;
        }
    }

    private void startVerifyEmailCountDownTimerAndDisableBtn(){
        stopVerifyEmailCountDownTimerAndEnableBtn();
        // Same rule as the resend timer: pausing with 9_400 ms left resumes for about 9.4 s, and 0
        // gives the full 15 s.
        verifyEmailTimer = new VerifyEmailCountDownTimer((verifyEmailTimerTickMs > 0 ? verifyEmailTimerTickMs : VERIFY_EMAIL_TIMER_MILLIS_TOTAL), VERIFY_EMAIL_TIMER_MILLIS_INTERVAL);
        verifyEmailTimer.start();
        btn_mts_verify_email_if_active.setClickable(false);
    }

    private void stopVerifyEmailCountDownTimerAndEnableBtn(){
        cancelVerifyEmailTimer();
        if (btn_mts_verify_email_if_active != null) {
            btn_mts_verify_email_if_active.setText(getString(R.string.mts_email_verified));
            btn_mts_verify_email_if_active.setClickable(true);
        }
    }

    /**
     * Leaves verifyEmailTimerTickMs as it is, so a cancelled lock can be resumed later.
     */
    private void cancelVerifyEmailTimer(){
        if (verifyEmailTimer != null){
            verifyEmailTimer.cancel();
            verifyEmailTimer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogU.d("onDetach()");
        // Cancelling stops any further tick or finish callbacks from reaching the buttons once the
        // fragment is detached.
        cancelVerifyEmailTimer();
        cancelReCentTimer();
    }

    /**
     * Cancelling here freezes the countdown. The stored remaining time is picked up again in
     * onResume().
     */
    @Override
    public void onPause() {
        super.onPause();
        LogU.d("onPause()");
        cancelVerifyEmailTimer();
        cancelReCentTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogU.d("onResume()");
        // A non-zero tick means a countdown was cut off mid-run. Each start cancels any live timer
        // first, so this resumes from the last stored value and never runs two timers.
        if (recentTimerTickMs > 0) {
            startReCentCountDownTimerAndDisableBtn();
        }
        if (verifyEmailTimerTickMs > 0) {
            startVerifyEmailCountDownTimerAndDisableBtn();
        }
    }

    private class ReCentCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ReCentCountDownTimer(Long millisInFuture, Long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stored on every tick, so a pause resumes from the last tick. Any time that passed
            // after that tick is lost, which can make the resumed lock up to about one interval
            // longer.
            recentTimerTickMs = millisUntilFinished;
            if (btn_mts_send_email_again != null) {
                // Integer division drops the fraction, so 299_600 ms is shown as 299 seconds.
                btn_mts_send_email_again.setText(String.format(getString(R.string.mts_resend_email_btn_available_s), millisUntilFinished / 1000));
                // Reasserted on each tick because the stop method called at the start of a restart
                // makes the button clickable.
                btn_mts_send_email_again.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            // Reset before stopping so a later onResume() does not resume a finished countdown.
            recentTimerTickMs = 0;
            stopReCentCountDownTimerAndEnableBtn();
        }
    }

    private class VerifyEmailCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public VerifyEmailCountDownTimer(Long millisInFuture, Long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Same resume bookkeeping as the resend timer, with a 1_000 ms interval.
            verifyEmailTimerTickMs = millisUntilFinished;
            if (btn_mts_verify_email_if_active != null) {
                // The verify button reuses the resend format string for its remaining seconds.
                btn_mts_verify_email_if_active.setText(String.format(getString(R.string.mts_resend_email_btn_available_s), millisUntilFinished / 1000));
                btn_mts_verify_email_if_active.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            // Reset so onResume() will not restart the verify lock once it has run out.
            verifyEmailTimerTickMs = 0;
            // Restores the verified label and makes the verify button clickable again.
            stopVerifyEmailCountDownTimerAndEnableBtn();
        }
    }

}
