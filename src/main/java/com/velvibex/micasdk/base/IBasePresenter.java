/*
 * Contract with a single load entry point for presenters to implement.
 */
package com.velvibex.micasdk.base;

public interface IBasePresenter {
    void load();
}
