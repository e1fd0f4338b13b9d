/*
 * Shows one picture, loaded by Glide from a path, in a dialog stretched to the screen size. The
 * dialog can only be closed through its close icon. initViews runs in the constructor: it sizes
 * the content, turns off cancelling by outside taps and the back key, and wires the icon to cancel
 * and notify an optional listener. show(String) starts the image load and then calls show().
 * show() keeps the window unfocusable while it is added, so the system bars can be hidden.
 */
package com.velvibex.cs.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.baselib.utils.ViewU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;

public class BigPicLookDialog extends Dialog {

    public BigPicLookDialog(Context context) {
        super(context, R.style.CSCommonTransHalfDialog);
        // Views are looked up here, so iv_mts_cs_big_pic exists before show(String) loads into it.
        initViews();
    }

    private ImageView iv_mts_cs_big_pic;

    private void initViews() {
        setContentView(R.layout.mts_cs_dialog_big_pic_look);
        setCanceledOnTouchOutside(false);
        // Neither an outside tap nor the back key closes the dialog, which leaves the close icon
        // as its own way out.
        setCancelable(false);

        RelativeLayout rl_mts_cs_big_pic_content = findViewById(R.id.rl_mts_cs_big_pic_content);
        ViewGroup.LayoutParams params = rl_mts_cs_big_pic_content.getLayoutParams();
        // The x of the returned Point becomes the width and y the height, so the content fills the
        // whole screen area.
        Point screenSizeP = ViewU.getScreenSize(getContext());
        params.width = screenSizeP.x;
        params.height = screenSizeP.y;
        LogU.d("screenSizeP = %s", screenSizeP.toString());
        rl_mts_cs_big_pic_content.setLayoutParams(params);

        iv_mts_cs_big_pic = findViewById(R.id.iv_mts_cs_big_pic);

        ImageView iv_mts_cs_big_pic_close = findViewById(R.id.iv_mts_cs_big_pic_close);
        iv_mts_cs_big_pic_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The dialog is cancelled before the listener runs; with no listener set, the icon
                // only closes the dialog.
                BigPicLookDialog.this.cancel();
                if(onDialogClick != null)
                    onDialogClick.onCancel();
            }
        });
    }

    private OnDialogClick onDialogClick;
    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    public void show(String picPath) {
        // The placeholder shows while loading and the error drawable if the load fails; fitCenter
        // scales the whole picture into the view and keeps its aspect ratio.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                .error(R.drawable.mts_cs_bg_pic_error);
        Glide.with(iv_mts_cs_big_pic.getContext())
                .load(picPath)
                .apply(options)
                .fitCenter()
                .into(iv_mts_cs_big_pic);

        // Glide loads asynchronously, so the dialog may appear with the placeholder first.
        this.show();
    }

    @Override
    public void show() {
        Window mWindow = getWindow();
        if(mWindow != null)
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//显示前先不可获取焦点，以便隐藏底部导航栏
        // The flag must already be set when super.show adds the window. It is cleared only after
        // the bars are hidden, so taps and keys reach the dialog again.
        super.show();
        if(mWindow != null) {
            StatusBarNavigationBarU.hide(mWindow);
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//响应事件
        }
    }

    /**
     * Called only when the close icon is used, after the dialog has been cancelled.
     */
    public interface OnDialogClick{
        public void onCancel();
    }

}
