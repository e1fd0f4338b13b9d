/*
 * Fragment base that inflates its layout from layoutRId, records the hosting BaseActivity, and
 * then runs the subclass hooks in a fixed order: the four-argument onCreateView right after
 * inflation, then initViews, setViewsEvent and loadData once the activity is created. Toasts are
 * forwarded to the host activity, and dialogs still showing on the activity are dismissed when the
 * view is destroyed. The host must be a BaseActivity; otherwise activity stays null and only a
 * stack trace is printed.
 */
package com.velvibex.micasdk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle3.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment implements IBaseView {

    protected BaseActivity activity;
    protected BaseFragment fragment;

    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the framework adds the returned view
        // itself.
        rootView = inflater.inflate(layoutRId(), container, false);
        fragment = this;
        if (getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        } else {
            try {
                // Thrown and caught at once only to log a stack trace; activity stays null, so the
                // toast methods, which dereference it, would throw NullPointerException.
                throw new Exception("BaseFragment 需和 BaseActivity配合使用！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onCreateView(inflater, container, savedInstanceState, rootView);
        return rootView;
    }

    //视图创建后供子类重写的方法
    protected abstract void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView and activity are already set when these hooks run.
        initViews();
        setViewsEvent();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //关闭仍在显示的弹窗
        if (null != activity && null != activity.getMsgDialog() && activity.getMsgDialog().isShowing()) {
            activity.getMsgDialog().dismiss();
        }
        if (null != activity && null != activity.getLoadingDialog() && activity.getLoadingDialog().isShowing()) {
            activity.getLoadingDialog().dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected abstract int layoutRId();

    protected abstract void initViews();

    protected abstract void setViewsEvent();

    protected abstract void loadData();

    // 封装吐司

    @Override
    public void toastI(String msg) {
        // Delegates to the host and therefore needs activity to have been set in onCreateView.
        activity.toastI(msg);
    }

    @Override
    public void toastW(String msg) {
        activity.toastW(msg);
    }

    @Override
    public void toastE(String msg) {
        activity.toastE(msg);
    }

    @Override
    public void toastI(int strId) {
        toastI(getResources().getString(strId));
    }

    @Override
    public void toastE(int strId) {
        toastE(getResources().getString(strId));
    }

    @Override
    public void toastW(int strId) {
        toastW(getResources().getString(strId));
    }
}
