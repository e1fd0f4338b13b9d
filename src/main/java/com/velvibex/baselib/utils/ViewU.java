/*
 * Window and display helpers: one sets how dark the area behind a dialog's window is, the other
 * reads the physical display size. Both return without change when the window or service is
 * missing; getScreenSize then gives (0, 0).
 */
package com.velvibex.baselib.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;

/**
 * View 与屏幕相关的工具类
 */
public class ViewU {

    /**
     * 设置对话框背后的暗度
     * @param dimAmount 0 完全透明 ~ 1 全黑
     */
    public static void setDialogTrans(Dialog dialog, float dimAmount) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The dim amount only takes effect while FLAG_DIM_BEHIND is set, and the changed
        // attributes apply only once they are written back with setAttributes.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
    }

    /**
     * 屏幕的真实尺寸（包含状态栏、导航栏），单位 px
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        }
        return point;
    }
}
