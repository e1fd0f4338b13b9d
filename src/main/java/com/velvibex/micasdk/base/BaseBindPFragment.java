/*
 * Fragment base bound to a single presenter. The subclass supplies it through initPresenter, it is
 * attached to this fragment in onCreate and detached in onDestroy, so the presenter can reach its
 * view between those two callbacks.
 */
package com.velvibex.micasdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseBindPFragment extends BaseFragment {

    private BasePresenter presenter;//专用Presenter


    public void registerPresenter() {
        this.presenter = initPresenter();
        // A null presenter is allowed and simply skips attaching.
        if (presenter != null) presenter.attachView(this);
    }

    public void unRegisterPresenter() {
        if (presenter != null) presenter.detachView();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterPresenter();
    }

    public abstract BasePresenter initPresenter();
}
