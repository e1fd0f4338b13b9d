/*
 * Base presenter that keeps the attached view in a plain field. attachView replaces any earlier
 * view, and subclasses read it through getView or getActivity, both of which can return null once
 * detached.
 */
package com.velvibex.cs.base;

import android.app.Activity;

/**
 * Activity-based presenter: the attached view is the activity itself. After detachView, getView
 * and getActivity return null.
 */
public abstract class BasePresenter<V extends IBaseView> {

    private V view;

    /**
     * 绑定视图
     */
    public void attachView(V view) {
        this.view = view;
    }

    /**
     * 解除绑定
     */
    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    /**
     * 当前视图对应的Activity
     */
    public Activity getActivity() {
        // A view that is not an Activity gives null, and so does a detached one, since instanceof
        // is false for null.
        return (view instanceof Activity) ? (Activity) view : null;
    }

    /**
     * 加载数据，由视图在初始化之后调用
     */
    public abstract void load();
}
