/*
 * Fragment base holding a list of presenters from initPresenter. It attaches each non-null one to
 * this fragment when the view is created and detaches all of them in onDestroy.
 */
package com.velvibex.micasdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseMultiplePFragment extends BaseFragment {
    private List<BasePresenter> pList; //专用Presenter

    public void registerPresenter() {
        this.pList = initPresenter();
        if (pList != null && pList.size() > 0) {
            for (int i = 0; i < pList.size(); i++) {
                if (pList.get(i) != null) pList.get(i).attachView(this);
            }
        }
    }

    public void unRegisterPresenter() {
        if (pList != null && pList.size() > 0) {
            for (int i = 0; i < pList.size(); i++) {
                if (pList.get(i) != null) pList.get(i).detachView();
            }
            // Emptying the list after detaching makes a second call do nothing.
            pList.clear();
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {
        // Unlike the single-presenter base, registration happens at view creation rather than in
        // onCreate, so it repeats whenever the view is recreated.
        registerPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterPresenter();
    }

    public abstract List<BasePresenter> initPresenter();
}
