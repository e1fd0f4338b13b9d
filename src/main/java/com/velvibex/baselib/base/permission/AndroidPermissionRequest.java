/*
 * Requests Android runtime permissions in two independent groups, necessary and optional, and
 * reports each group's outcome through an OnPermissionResult callback. A request first checks
 * current grants and calls back at once when everything is granted; otherwise it asks the system.
 * The host activity must forward onRequestPermissionsResult and onActivityResult here, so that
 * results reach the matching group by request code. Each group's success and failure sets build up
 * across rounds and are cleared on total success. A denied optional permission is reported
 * straight away, while a denied necessary one opens a dialog that either asks again or sends the
 * user to the app's system settings page, after which the original necessary list is requested
 * again.
 */
package com.velvibex.baselib.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.StringU;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Each new request overwrites the callbacks, the original necessary list and the two dialog
 * references held in fields, so one instance serves one request flow at a time.
 */
public class AndroidPermissionRequest {
    /**
     * onTotalSuccess is called when none of the group's permissions is left in its failed set;
     * otherwise onPartFailed receives the group's success and failed sets as arrays.
     */
    public interface OnPermissionResult {
        void onTotalSuccess();
        void onPartFailed(String[] successPermissions, String[] failedPermissions);
    }

    /**
     * These codes tag which group a system permission result belongs to;
     * onRequestPermissionsResult ignores any other code, so the host may pass every result
     * through, but its own request codes must differ from these.
     */
    private static final int NECESSARY_PERMISSION_REQUEST_CODE = 50001;
    private static final int OPTIONAL_PERMISSION_REQUEST_CODE = 50002;
    /**
     * Request code for the settings screen opened by the go-to-settings dialog; onActivityResult
     * reacts only to this code and ignores the result code and data.
     */
    private static final int NECESSARY_ACT_FOR_RESULT_CODE = 60001;

    /**
     * Default texts of the dialog shown after necessary permissions are denied; the constructor
     * and setters replace them.
     */
    private String dialogTitle = "权限申请";
    private String dialogBtnOK = "去授权";
    private String dialogBtnCancel = "取消";
    private String dialogMsg = "部分必要权限未授权，将无法进行游戏哦";


    /**
     * Texts for the go-to-settings dialog; each one that StringU.isNotNullOrEmpty rejects falls
     * back to its normal counterpart above.
     */
    private String dialogTitleTextForTwiceReject = "";
    private String dialogBtnOKTextForTwiceReject = "";
    private String dialogBtnCancelTextForTwiceReject = "";
    private String dialogMsgTextForTwiceReject = "";


    private OnPermissionResult onNecessaryPermissionResult;
    private OnPermissionResult onOptionalPermissionResult;

    /**
     * Results per group, kept across rounds: a permission moves between its group's success and
     * failed sets with its latest result, so it sits in at most one of them, and both sets are
     * cleared when the group reports total success.
     */
    private HashSet<String> successNecessaryPermissionSet = new HashSet<>();
    private HashSet<String> failedNecessaryPermissionSet = new HashSet<>();
    private HashSet<String> successOptionalPermissionSet = new HashSet<>();
    private HashSet<String> failedOptionalPermissionSet = new HashSet<>();

    /**
     * This flag is static, so every instance shares it. It is set just before a denial dialog is
     * shown and cleared only by that dialog's dismiss listener, so a second denial result cannot
     * stack another dialog while one is open.
     */
    private static boolean isThisTimeHadCheckAndShowNoticeAlert = false;
    /**
     * Current dialogs, kept so their button handlers can dismiss them and clearDialog can close
     * them; each new dialog replaces the reference.
     */
    private AlertDialog normalNoticeDialog;
    private AlertDialog goSettingDialog;

    public AndroidPermissionRequest() {
    }

    public AndroidPermissionRequest(String dialogTitle, String dialogMsg, String dialogBtnOK, String dialogBtnCancel) {
        this.dialogTitle = dialogTitle;
        this.dialogMsg = dialogMsg;
        this.dialogBtnOK = dialogBtnOK;
        this.dialogBtnCancel = dialogBtnCancel;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogMsg(String dialogMsg) {
        this.dialogMsg = dialogMsg;
    }

    public void setDialogBtnOK(String dialogBtnOK) {
        this.dialogBtnOK = dialogBtnOK;
    }

    public void setDialogBtnCancel(String dialogBtnCancel) {
        this.dialogBtnCancel = dialogBtnCancel;
    }

    public void setDialogTitleTextForTwiceReject(String dialogTitleTextForTwiceReject) {
        this.dialogTitleTextForTwiceReject = dialogTitleTextForTwiceReject;
    }

    public void setDialogMsgTextForTwiceReject(String dialogMsgTextForTwiceReject) {
        this.dialogMsgTextForTwiceReject = dialogMsgTextForTwiceReject;
    }

    public void setDialogBtnOKTextForTwiceReject(String dialogBtnOKTextForTwiceReject) {
        this.dialogBtnOKTextForTwiceReject = dialogBtnOKTextForTwiceReject;
    }

    public void setDialogBtnCancelTextForTwiceReject(String dialogBtnCancelTextForTwiceReject) {
        this.dialogBtnCancelTextForTwiceReject = dialogBtnCancelTextForTwiceReject;
    }

    /**
     * Full necessary list from the last requestNecessaryPermissionArr call, requested again after
     * the user returns from the settings screen.
     */
    private String[] necessaryPermissionArrOriginal;

    /**
     * The callback and list are stored before requesting so a later result or a return from
     * settings can reach them; if every permission is already granted, onTotalSuccess fires
     * synchronously inside this call.
     */
    public void requestNecessaryPermissionArr(Activity activity, String[] permissions, OnPermissionResult onPermissionResult) {
        this.onNecessaryPermissionResult = onPermissionResult;
        this.necessaryPermissionArrOriginal = permissions;
        requestPermissionArr(activity, permissions, onPermissionResult, NECESSARY_PERMISSION_REQUEST_CODE);
    }

    /**
     * No list is kept here, so a return from settings never re-requests optional permissions.
     */
    public void requestOptionalPermissionArr(Activity activity, String[] permissions, OnPermissionResult onPermissionResult) {
        this.onOptionalPermissionResult = onPermissionResult;
        requestPermissionArr(activity, permissions, onPermissionResult, OPTIONAL_PERMISSION_REQUEST_CODE);
    }

    /**
     * Updates the group's sets, then reports all-granted rounds and optional denials directly. A
     * necessary denial goes to the dialog flow and is reported only through a dialog button or a
     * later round. Example: necessary [CAMERA, RECORD_AUDIO] with only CAMERA granted gives
     * success {CAMERA} and failed {RECORD_AUDIO}, and a dialog opens; if the retry grants
     * RECORD_AUDIO, that round is all granted, the failed set becomes empty and onTotalSuccess
     * runs.
     */
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != NECESSARY_PERMISSION_REQUEST_CODE && requestCode != OPTIONAL_PERMISSION_REQUEST_CODE) return;
        boolean isAllGranted = true;
        // With empty arrays the loop does nothing and isAllGranted stays true, so the group is
        // reported from its sets as they already stood.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {
                    failedNecessaryPermissionSet.remove(permission);
                    successNecessaryPermissionSet.add(permission);
                } else {
                    failedOptionalPermissionSet.remove(permission);
                    successOptionalPermissionSet.add(permission);
                }
            } else {
                if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {
                    successNecessaryPermissionSet.remove(permission);
                    failedNecessaryPermissionSet.add(permission);
                } else {
                    successOptionalPermissionSet.remove(permission);
                    failedOptionalPermissionSet.add(permission);
                }
                isAllGranted = false;
            }
        }
        // An all-granted round can still end in onPartFailed when an earlier round left other
        // permissions of the group in its failed set.
        if (isAllGranted) {
            callBackResult(requestCode);
        } else {
            if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {
                checkToSettingOrNormalNotice(activity, requestCode, failedNecessaryPermissionSet);
            } else {
                callBackResult(requestCode);
            }
        }
    }


    /**
     * Any return from the settings screen re-checks the whole original necessary list, whatever
     * the result code. This either reports total success at once or shows the system request
     * again; a null list counts as granted.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == NECESSARY_ACT_FOR_RESULT_CODE) {
            requestPermissionArr(activity, necessaryPermissionArrOriginal, onNecessaryPermissionResult, NECESSARY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Shared by both groups; the request code decides which sets callBackSuccess clears and which
     * branch later handles the system result.
     */
    private void requestPermissionArr(Activity activity, String[] permissions, OnPermissionResult onPermissionResult, int permissionRequestCode) {
        if (isPermissionArrGranted(activity, permissions)) {
            callBackSuccess(onPermissionResult, permissionRequestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, permissionRequestCode);
        }
    }

    /**
     * A null or empty array counts as fully granted; the loop stops at the first permission not
     * granted.
     */
    private boolean isPermissionArrGranted(Context context, String[] permissionArr) {
        if (permissionArr == null) return true;
        for (String permission : permissionArr) {
            int currResult = ContextCompat.checkSelfPermission(context, permission);
            if (currResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the dialog. The first failed permission, in HashSet order, for which the platform says
     * no rationale should be shown leads to the go-to-settings dialog, since after a denial that
     * usually means the system will not prompt again. If every failed permission still wants a
     * rationale, the ask-again dialog is shown for all of them.
     */
    private void checkToSettingOrNormalNotice(Activity activity, int requestCode, HashSet<String> failedPermissionSet) {
        // While a dialog from an earlier result is open, this result only updates the sets; it
        // reaches the callback later through that dialog's buttons.
        if (isThisTimeHadCheckAndShowNoticeAlert) return;
        isThisTimeHadCheckAndShowNoticeAlert = true;
        String permissionWillCheckRationale = null;
        for (String permission : failedPermissionSet) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (!showRationale) {
                permissionWillCheckRationale = permission;
                break;
            }
        }
        if (permissionWillCheckRationale != null) {
            noticeToSystemSetting(activity, requestCode, permissionWillCheckRationale, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isThisTimeHadCheckAndShowNoticeAlert = false;
                }
            });
        } else {
            noticeToAuthAgain(activity, requestCode, failedPermissionSet.toArray(new String[0]), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isThisTimeHadCheckAndShowNoticeAlert = false;
                }
            });
        }
    }

    /**
     * Reports from the sets built up over all rounds, not just the last one, so onPartFailed can
     * include permissions from earlier rounds. With a null callback nothing is reported and the
     * sets are not cleared either.
     */
    private void callBackResult(int requestCode) {
        if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {
            if (onNecessaryPermissionResult != null) {
                if (!failedNecessaryPermissionSet.isEmpty()) {
                    onNecessaryPermissionResult.onPartFailed(successNecessaryPermissionSet.toArray(new String[0]), failedNecessaryPermissionSet.toArray(new String[0]));
                } else {
                    callBackSuccess(onNecessaryPermissionResult, requestCode);
                }
            }
        }
        if (requestCode == OPTIONAL_PERMISSION_REQUEST_CODE) {
            if (onOptionalPermissionResult != null) {
                if (!failedOptionalPermissionSet.isEmpty()) {
                    onOptionalPermissionResult.onPartFailed(successOptionalPermissionSet.toArray(new String[0]), failedOptionalPermissionSet.toArray(new String[0]));
                } else {
                    callBackSuccess(onOptionalPermissionResult, requestCode);
                }
            }
        }
    }

    /**
     * Clears the group's sets before calling onTotalSuccess, so the group's next request starts
     * empty; a code matching neither group clears nothing.
     */
    private void callBackSuccess(OnPermissionResult onPermissionResult, int permissionRequestCode) {
        if (permissionRequestCode == NECESSARY_PERMISSION_REQUEST_CODE) {
            failedNecessaryPermissionSet.clear();
            successNecessaryPermissionSet.clear();
        } else if (permissionRequestCode == OPTIONAL_PERMISSION_REQUEST_CODE) {
            failedOptionalPermissionSet.clear();
            successOptionalPermissionSet.clear();
        }
        if (onPermissionResult != null) {
            onPermissionResult.onTotalSuccess();
        }
    }


    /**
     * Asks again for exactly the failed permissions. The positive button re-requests them with the
     * same code, so the answer comes back through onRequestPermissionsResult. The negative button
     * marks them all failed and reports the group, which always ends in onPartFailed here. The
     * back key can still cancel this dialog, which only dismisses it and clears the static flag
     * without any callback.
     */
    private void noticeToAuthAgain(final Activity activity, final int requestCode, final String[] permissionArr, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(dialogTitle)
                .setMessage(dialogMsg)
                .setPositiveButton(dialogBtnOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (normalNoticeDialog != null && normalNoticeDialog.isShowing()) {
                            normalNoticeDialog.dismiss();
                        }
                        // 带着 requestCode 再次请求权限
                        ActivityCompat.requestPermissions(activity, permissionArr, requestCode);
                    }
                })
                .setNegativeButton(dialogBtnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (normalNoticeDialog != null && normalNoticeDialog.isShowing()) {
                            normalNoticeDialog.dismiss();
                        }
                        List<String> permissions = Arrays.asList(permissionArr);
                        if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {
                            successNecessaryPermissionSet.removeAll(permissions);
                            failedNecessaryPermissionSet.addAll(permissions);
                        }
                        callBackResult(requestCode);
                    }
                });
        builder.setOnDismissListener(onDismissListener);
        // Stored before show so the button handlers can reach it.
        normalNoticeDialog = builder.create();
        normalNoticeDialog.setCanceledOnTouchOutside(false);
        Window window = normalNoticeDialog.getWindow();
        // 给弹窗添加FLAG_NOT_FOCUSABLE标志，阻止弹窗在显示时获取焦点
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        normalNoticeDialog.show();
        // AlertDialog creates its buttons when it is first shown, so their backgrounds can only be
        // set after show().
        Button noBtn = normalNoticeDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button yesBtn = normalNoticeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (noBtn != null) noBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);
        if (yesBtn != null) yesBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);
        if (window != null) {
            // 给弹窗设置沉浸式，隐藏导航栏和状态栏
            StatusBarNavigationBarU.hide(window);
            // 移除FLAG_NOT_FOCUSABLE标志，让弹窗在需要时能够正常获取焦点和接受输入
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * The positive button opens this app's details page in system settings with the settings
     * request code, so the return lands in onActivityResult and re-requests the original necessary
     * list. The negative button marks the chosen permission failed and reports the group. Neither
     * the back key nor an outside touch can cancel the dialog, so one of its two buttons must
     * close it.
     */
    private void noticeToSystemSetting(final Activity activity, final int requestCode, final String permission, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(StringU.isNotNullOrEmpty(dialogTitleTextForTwiceReject) ? dialogTitleTextForTwiceReject : dialogTitle)
                .setMessage(StringU.isNotNullOrEmpty(dialogMsgTextForTwiceReject) ? dialogMsgTextForTwiceReject : dialogMsg)
                .setPositiveButton(StringU.isNotNullOrEmpty(dialogBtnOKTextForTwiceReject) ? dialogBtnOKTextForTwiceReject : dialogBtnOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (goSettingDialog != null && goSettingDialog.isShowing()) {
                            goSettingDialog.dismiss();
                        }
                        // The intent action plus a package URI built from this app's package name
                        // opens the app's details page in system settings.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivityForResult(intent, NECESSARY_ACT_FOR_RESULT_CODE);
                    }
                })
                .setNegativeButton(StringU.isNotNullOrEmpty(dialogBtnCancelTextForTwiceReject) ? dialogBtnCancelTextForTwiceReject : dialogBtnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (goSettingDialog != null && goSettingDialog.isShowing()) {
                            goSettingDialog.dismiss();
                        }
                        if (requestCode == NECESSARY_PERMISSION_REQUEST_CODE) {
                            failedNecessaryPermissionSet.add(permission);
                        }
                        callBackResult(requestCode);
                    }
                });
        builder.setOnDismissListener(onDismissListener);
        goSettingDialog = builder.create();
        goSettingDialog.setCanceledOnTouchOutside(false);
        goSettingDialog.setCancelable(false);
        Window window = goSettingDialog.getWindow();
        if (window != null) {
            // 给弹窗添加FLAG_NOT_FOCUSABLE标志，阻止弹窗在显示时获取焦点
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        goSettingDialog.show();
        Button noBtn = goSettingDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button yesBtn = goSettingDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (noBtn != null) noBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);
        if (yesBtn != null) yesBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);
        if (window != null) {
            // 给弹窗设置沉浸式，隐藏导航栏和状态栏
            StatusBarNavigationBarU.hide(window);
            // 移除FLAG_NOT_FOCUSABLE标志，让弹窗在需要时能够正常获取焦点和接受输入
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Dismisses and drops both dialogs; dismissing a dialog that is showing runs its dismiss
     * listener, which clears the static flag so later denials can show a dialog again.
     */
    public void clearDialog() {
        if (normalNoticeDialog != null) {
            normalNoticeDialog.dismiss();
            normalNoticeDialog = null;
        }
        if (goSettingDialog != null) {
            goSettingDialog.dismiss();
            goSettingDialog = null;
        }
    }
}
