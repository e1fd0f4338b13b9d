/*
 * Wraps an AlertDialog.Builder on the device-default light theme so callers can chain a title, a
 * message, the cancelable flag and two buttons, then build and show the dialog in one step. show()
 * creates a fresh AlertDialog from the builder each time and keeps it for dismiss() and cancel().
 * Around showing, it applies the same not-focusable sequence, and afterwards it gives both buttons
 * a library background. Setters called after show() change only the builder and reach the screen
 * on the next show().
 */
package com.velvibex.baselib.view.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;

/**
 * 兼容新旧版本主题的弹窗，使用方法和 AlertDialog.Builder 类似即可
 */
public class CompatThemeDialogHelper {

    private AlertDialog.Builder builder;
    private AlertDialog compatDialog;

    public CompatThemeDialogHelper(Context context) {
        // The theme is fixed here; no constructor takes a theme argument.
        builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    public CompatThemeDialogHelper setTitle(String dialogTitle) {
        if (builder != null) {
            builder.setTitle(dialogTitle);
        }
        return this;
    }

    public CompatThemeDialogHelper setMessage(String dialogMsg) {
        if (builder != null) {
            builder.setMessage(dialogMsg);
        }
        return this;
    }

    /**
     * 设置对话框是否能够被取消，默认是 true
     */
    public CompatThemeDialogHelper setCancelable(boolean is) {
        if (builder != null) {
            builder.setCancelable(is);
        }
        return this;
    }

    /**
     * AlertDialog dismisses itself after a button's listener runs, even when the listener is null.
     */
    public CompatThemeDialogHelper setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setNegativeButton(text, listener);
        }
        return this;
    }

    public CompatThemeDialogHelper setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setPositiveButton(text, listener);
        }
        return this;
    }

    public void show() {
        if (builder != null) {
            // A new dialog is built on every call, so calling show() twice replaces compatDialog,
            // and dismiss() or cancel() then reach only the latest one.
            compatDialog = builder.create();
        }

        if (compatDialog != null) {
            Window window = compatDialog.getWindow();
            // The flag is set before compatDialog.show() so the window attaches without focus, and
            // is cleared after StatusBarNavigationBarU.hide so the dialog can take key input.
            if (window != null) {
                // view not focusable
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            compatDialog.show();

            // restore the window
            if (window != null) {
                StatusBarNavigationBarU.hide(window);

                // clear FLAG_NOT_FOCUSABLE
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            // getButton returns null before the dialog is shown and for a button that was never
            // set, so this runs after show() and checks each button.
            Button negativeBtn = compatDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button positiveBtn = compatDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (negativeBtn != null) {
                negativeBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);
            }
            if (positiveBtn != null) {
                positiveBtn.setBackgroundResource(R.drawable.mts_base_bg_alert_btn_selector);
            }
        }
    }

    /**
     * Does nothing before the first show(); dismiss() closes without firing a cancel listener,
     * while cancel() fires it before closing.
     */
    public void dismiss() {
        if (compatDialog != null) {
            compatDialog.dismiss();
        }
    }

    public void cancel() {
        if (compatDialog != null) {
            compatDialog.cancel();
        }
    }
}
