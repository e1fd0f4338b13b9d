/*
 * Presenter base that keeps one view reference, set by attachView and cleared by detachView;
 * isViewAttached and isViewDetached report that state.
 */
package com.velvibex.micasdk.base;

public abstract class BasePresenter<V extends IBaseView> implements IBasePresenter {

    private V view;

    /**
     * 绑定视图
     *
     * @param view 视图（实现IBaseView接口）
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

    /**
     * 是否绑定
     */
    public boolean isViewAttached() {
        return view != null;
    }

    /**
     * 是否分离
     */
    public boolean isViewDetached() {
        return view == null;
    }


    /**
     * @return 当前的view（实现IBaseView接口 BaseFragment ),不一定可直接强转成BaseFragment
     */
    public V getView() {
        return view;
    }

    /**
     * 对应当前的Fragment的Activity
     */
    public BaseActivity getActivity() {
        if (getFragment() == null) return null;
        // Returns null when no view is attached, otherwise the fragment's activity field, which is
        // itself null before onCreateView or when the host is not a BaseActivity.
        return getFragment().activity;
    }

    public BaseFragment getFragment() {
        if (view == null) {
            return null;
        } else {
            // Unchecked cast that throws ClassCastException if the attached view is not a
            // BaseFragment.
            return (BaseFragment) view;
        }
    }

}
