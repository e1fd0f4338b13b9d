/*
 * View callback for a submitted problem; it receives the new problem's id.
 */
package com.velvibex.cs.ui.issues;

import com.velvibex.cs.base.IBaseView;

public interface IssuesSubmitView extends IBaseView {
    void onSubmitSuccess(long problemId);
}
