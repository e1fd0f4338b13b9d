/*
 * Lazily builds one PopupWindow from a layout and keeps the view passed to initPopup as its
 * anchor. Later calls can show it below that view, dismiss it, query it or attach a dismiss
 * listener. Until initPopup has run, the other methods do nothing, return false, or return null.
 */
package com.velvibex.baselib.view.tool;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowHelper {

    private PopupWindow popupWindow;
    private View anchorView;

    /**
     * Only the first call builds the popup; later calls return it unchanged and ignore all
     * arguments, including a new anchor view.
     */
    public PopupWindow initPopup(View view, int layoutId, Drawable bgDrawable, int width, int height){
        if (popupWindow==null){
            // Inflated without a parent, so the layout's root layout params are not applied; the
            // width and height arguments size the popup instead.
            View contentView = LayoutInflater.from(view.getContext()).inflate(layoutId, null, false);
            popupWindow = new PopupWindow(contentView, width, height);
            popupWindow.setOutsideTouchable(true);
            // Focusable so the popup receives key input while shown, and outside touches are
            // delivered to it.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(bgDrawable);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            anchorView = view;
        }
        return popupWindow;
    }

    public PopupWindow getPopupWindow(){
        return popupWindow;
    }

    public void showPopupAsDropDown(){
        showPopupAsDropDown(0,0);
    }

    /**
     * Offsets are in pixels, relative to the anchor's bottom-left corner.
     */
    public void showPopupAsDropDown(int xOff, int yOff){
        if (popupWindow==null)
            return;
        popupWindow.showAsDropDown(anchorView, xOff,yOff);
    }



    public void dismissPopup(){
        if (popupWindow==null)
            return;
        popupWindow.dismiss();
    }

    public boolean isShowingPopup(){
        if (popupWindow!=null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        if (popupWindow==null)
            return;
        popupWindow.setOnDismissListener(listener);
    }
}
