/*
 * RxJava observer that wraps a request in a loading dialog and turns each result into one of
 * onResSuccess, onResFail or onReqError. onSubscribe shows the loading dialog, and onNext, onError
 * and onComplete dismiss it. onNext reads the business code from a Response item and picks a
 * dialog for that code before onResFail runs. onError shows a generic service error before
 * onReqError. The Activity is held weakly, and the dialog helpers and both result paths first
 * check it is still valid. The set* flags are read each time a callback runs.
 */
package com.velvibex.micasdk.repository.http.response;

import android.app.Activity;
import android.content.DialogInterface;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.utils.TimeU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.micasdk.R;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.micasdk.sdk.InterfaceImpl;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class ObserverImpl<T> implements Observer<T> {
    /**
     * Each dialog is created on first use and reused by later calls on the same observer.
     */
    private LoadingDialog loadingDialog;
    private MsgDialog msgDialog;
    private OneBtnNoticeSmallBtnDialog oneBtnNoticeSmallBtnDialog;
    private boolean isNeedLoading = true;
    private boolean isNeedErrorAlert = true;
    private boolean isNeedCheckCode = true;
    private boolean isNeedTokenInvalidAlert = true;
    /**
     * Held weakly so a pending request does not keep the Activity reachable.
     */
    private WeakReference<Activity> wrActivity;


    public ObserverImpl(Activity activity) {
        this(activity, true);
    }

    /**
     * isNeedLoading is fixed here before onSubscribe can read it; the one-argument constructor
     * passes true.
     */
    public ObserverImpl(Activity activity, boolean isNeedLoading) {
        wrActivity = new WeakReference<>(activity);
        this.isNeedLoading = isNeedLoading;
    }

    /**
     * 控制loading加载框的显示与隐藏
     */
    public void setNeedLoading(boolean isNeedLoading) {
        this.isNeedLoading = isNeedLoading;
    }

    /**
     * 控制错误提示Msg的显示与不显示
     */
    public void setNeedErrorAlert(boolean isNeedErrorAlert) {
        this.isNeedErrorAlert = isNeedErrorAlert;
    }

    /**
     * 控制是否检查响应码、如果不检查、则只要当前Observable被订阅了，就调用onResSuccess回调
     */
    public void setNeedCheckCode(boolean isNeedCheckCode) {
        this.isNeedCheckCode = isNeedCheckCode;
    }

    /**
     * When false, a TOKEN_INVALID code clears the stored user and calls onResFail at once, instead
     * of showing the alert and logging out.
     */
    public void setNeedTokenInvalidAlert(boolean isNeedTokenInvalidAlert) {
        this.isNeedTokenInvalidAlert = isNeedTokenInvalidAlert;
    }

    @Override
    public void onSubscribe(Disposable d) {
        showLoading();
    }

    @Override
    public void onNext(T t) {
        // An invalid Activity ends handling here: the loading dialog is left as it is and no
        // callback runs.
        if (!ActivityU.isActivityValid(wrActivity)) {
            LogU.e("Activity is not valid");
            return;
        }
        dismissLoading();
        String msg = "";
        // Items that are not a Response keep code 0, so they count as success.
        int code = 0;
        if (t instanceof Response) {
            Response response = (Response) t;
            code = response.getCode();
            msg = response.getMsg();
        }
        if (!isNeedCheckCode) {
            onResSuccess(t);
            return;
        }
        if (code == 0) {
            onResSuccess(t);
            return;
        }
        //网络请求错误需要统一处理的东西
        onResPreFailOrError();
        // The server text may carry a literal backslash-n pair, which is turned into a real line
        // break for the dialog.
        if (StringU.isNotNullOrEmpty(msg) && msg.contains("\\n")) {
            msg = msg.replace("\\n", "\n");
        }
        LogU.e("code = %s\nmsg = %s", code, msg);
        // Each failure branch ends in onResFail, either at once or when its dialog is cancelled or
        // clicked. If the Activity is no longer valid at that point, the dialog helper returns
        // early and onResFail never runs.
        if (code == ResponseCode.TOKEN_INVALID) {
            if(!isNeedTokenInvalidAlert){
                UserHelper.getInstance().clearUser(wrActivity.get());
                onResFail(t);
                return;
            }
            showMsg(wrActivity.get().getString(R.string.mts_token_invalid), 4000, new OnCallback() {
                @Override
                public void onDone() {
                    LogU.e("账户登录信息已失效，注销当前账户");
                    InterfaceImpl.getInstance().logoutNormal(wrActivity.get());
                    onResFail(t);
                }
            });
        } else if (code == ResponseCode.USER_UNFREEZE) {
            // This cast holds because a non-zero code is only possible when t was a Response. If
            // data is a User with a positive unfreeze time, the formatted notice replaces the
            // server message; a time of 0 keeps the original text.
            Object data = ((Response) t).getData();
            if (data instanceof User) {
                User user = (User) data;
                long unfreezeTime = user.getUnfreezeTime();
                if (unfreezeTime > 0) {
                    msg = String.format(wrActivity.get().getString(R.string.mts_unfreeze_notice), TimeU.secondsToString("yyyy年MM月dd日 HH:mm", unfreezeTime));
                }
            }
            showMsg(msg, 6000, new OnCallback() {
                @Override
                public void onDone() {
                    onResFail(t);
                }
            });
        } else if (code == ResponseCode.USER_NO_TEST_QUALIFICATION || code == ResponseCode.LOGIN_GAME_SERVER_IS_CLOSE) {
            // This dialog is shown even when isNeedErrorAlert is false; onResFail runs from its
            // button callback.
            showOneBtnNoticeSmallBtnDialog(msg, wrActivity.get().getString(R.string.mts_make_sure), new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                @Override
                public void onBtnClick() {
                    onResFail(t);
                }
            });
        } else if (code == ResponseCode.USER_FROZEN) {//用户已被封号
            //不弹错误提示，清除当前账户登录信息
            UserHelper.getInstance().clearUser(wrActivity.get());
            onResFail(t);
        } else {
            showMsg(msg, 3000, new OnCallback() {
                @Override
                public void onDone() {
                    onResFail(t);
                }
            });
        }
    }

    /**
     * 网络请求错误需要统一处理的东西
     */
    protected void onResPreFailOrError() {
    }

    @Override
    public void onError(Throwable e) {
        LogU.e("e = " + e.toString());
        e.printStackTrace();
        // The hook runs before the Activity check, so subclasses get it even when the error dialog
        // and onReqError are skipped.
        onResPreFailOrError();
        dismissLoading();
        if (!ActivityU.isActivityValid(wrActivity)) {
            return;
        }
        showMsg(wrActivity.get().getString(R.string.mts_service_error), 4000, new OnCallback() {
            @Override
            public void onDone() {
                onReqError(e);
            }
        });
    }

    @Override
    public void onComplete() {
        dismissLoading();
    }

    /**
     * 显示默认提示
     */
    private void showMsg(String msgContent, long durationMillis, OnCallback onCallback) {
        // With no valid Activity the callback is dropped, so the matching onResFail or onReqError
        // never fires.
        if (!ActivityU.isActivityValid(wrActivity)) {
            return;
        }
        // With alerts off, the callback runs at once on the caller's thread.
        if (!isNeedErrorAlert) {
            onCallback.onDone();
            return;
        }
        if (msgDialog == null) {
            msgDialog = new MsgDialog(wrActivity.get());
        }
        // The cancel listener is set again on every call with the current callback.
        msgDialog.setDurationMillis(durationMillis)
                .show(msgContent)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCallback.onDone();
                    }
                });
    }

    /**
     * 显示Loading
     */
    private void showLoading() {
        if (!ActivityU.isActivityValid(wrActivity)) {
            return;
        }
        if (!isNeedLoading) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(wrActivity.get(), wrActivity.get().getString(R.string.mts_need_check_net_setting));
        }
        loadingDialog.show();
    }

    /**
     * 取消Loading
     */
    private void dismissLoading() {
        if (!ActivityU.isActivityValid(wrActivity)) {
            return;
        }
        // The same flag gates dismissal, so it should keep one value from onSubscribe until the
        // request ends, or a shown dialog stays up.
        if (!isNeedLoading) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showOneBtnNoticeSmallBtnDialog(String msgContent, String btnText, OneBtnNoticeSmallBtnDialog.OnDialogClick onDialogClick) {
        if (!ActivityU.isActivityValid(wrActivity)) {
            return;
        }
        if (oneBtnNoticeSmallBtnDialog == null) {
            oneBtnNoticeSmallBtnDialog = new OneBtnNoticeSmallBtnDialog(wrActivity.get());
        }
        oneBtnNoticeSmallBtnDialog.setContent(msgContent).setBtnText(btnText).show(onDialogClick);
    }

    protected abstract void onReqError(Throwable e);

    protected abstract void onResSuccess(T t);

    protected abstract void onResFail(T t);

    /**
     * Lets showMsg hold back a result callback until the message dialog is cancelled.
     */
    private interface OnCallback {
        void onDone();
    }

}
