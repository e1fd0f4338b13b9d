/*
 * Contract for showing info, warning and error messages to the user, given either as text or as a
 * resource id.
 */
package com.velvibex.cs.base;

/**
 * The int overloads take string resource ids. BaseActivity shows every variant as a long toast.
 */
public interface IBaseView {
    void toastI(String msg);

    void toastW(String msg);

    void toastE(String msg);

    void toastI(int strId);

    void toastW(int strId);

    void toastE(int strId);
}
