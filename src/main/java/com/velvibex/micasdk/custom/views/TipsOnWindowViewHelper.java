/*
 * A process-wide singleton that shows one short text popup at the top centre of a window and
 * removes it after a set time. Each use calls init with an activity to build a fresh popup,
 * optionally setOnlyShowUI, then showOnTopCenter. Any dismissal, by the timer or by the next init,
 * drops the popup, so showing again needs a new init. The timer runs on a main-looper Handler
 * shared by every call.
 */
package com.velvibex.micasdk.custom.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvibex.micasdk.R;

/**
 * 在游戏窗口上方显示一条提示(类似 Toast), 到时自动消失
 */
public final class TipsOnWindowViewHelper {
    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread whichever thread first
     * touches the singleton.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private PopupWindow popupWindow;
    private TextView tv_mts_tips_on_window;

    public static TipsOnWindowViewHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private TipsOnWindowViewHelper() {
    }

    /**
     * 先关掉上一条提示, 再用 activity 新建弹窗
     */
    public TipsOnWindowViewHelper init(Activity activity, int width, int height) {
        dismiss();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.mts_tips_on_window, null, false);
        tv_mts_tips_on_window = (TextView) contentView.findViewById(R.id.tv_mts_tips_on_window);
        // Width and height go straight to the popup, so they may be pixel sizes or layout
        // constants such as WRAP_CONTENT.
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        return this;
    }

    /**
     * 只显示, 不获取焦点也不接收触摸, 游戏照常操作
     */
    public TipsOnWindowViewHelper setOnlyShowUI() {
        // Called before init, this does nothing and still returns the helper.
        if (popupWindow != null) {
            popupWindow.setFocusable(false);
            popupWindow.setTouchable(false);
            popupWindow.setOutsideTouchable(false);
        }
        return this;
    }

    public void showOnTopCenter(String text, View parent, int xOffset, int yOffset, Duration duration) {
        // 父视图还没挂到窗口上时不显示
        if (popupWindow == null || parent == null || parent.getWindowToken() == null) {
            return;
        }
        tv_mts_tips_on_window.setText(text);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        // Replacing the pending dismiss restarts the timer for the latest show.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, duration.millis);
    }

    private void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                // 所在 activity 已销毁
                e.printStackTrace();
            }
        }
        // Cleared even when nothing was showing, so showOnTopCenter returns early until init runs
        // again.
        popupWindow = null;
    }

    public enum Duration {
        /**
         * Example: DURATION_SO_SHORT keeps the tip up for 1500 ms before the posted dismiss runs.
         */
        DURATION_SO_SHORT(1500L);

        private final long millis;

        Duration(long millis) {
            this.millis = millis;
        }
    }

    /**
     * The holder class loads on the first getInstance, creating the one instance lazily under the
     * JVM's class-initialisation locking.
     */
    private static class SingleHolder {
        private static final TipsOnWindowViewHelper INSTANCE = new TipsOnWindowViewHelper();
    }
}
