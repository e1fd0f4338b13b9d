/*
 * Subclasses supply the presenter and the view setup. The presenter is kept in a private field
 * with no getter, so a subclass that needs it keeps its own reference.
 */
package com.velvibex.cs.base;

/**
 * Binds one presenter: it is created and attached before initViews, so it is ready when
 * BaseActivity calls loadData, and detached in onDestroy.
 */
public abstract class BaseBindPActivity extends BaseActivity {

    private BasePresenter presenter;

    @SuppressWarnings("unchecked")
    @Override
    public void initViewData() {
        presenter = initPresenter();
        // A null presenter is allowed; attach and detach are then both skipped.
        if (presenter != null) presenter.attachView(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching after super.onDestroy clears the presenter's view, so later results see null
        // from getView.
        if (presenter != null) presenter.detachView();
    }

    public abstract BasePresenter initPresenter();

    public abstract void initViews();
}
