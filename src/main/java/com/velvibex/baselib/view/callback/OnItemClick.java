/*
 * Callback for a tapped list item, given its position, the tapped view and the item.
 */
package com.velvibex.baselib.view.callback;

import android.view.View;

/**
 * 列表条目点击回调
 */
public interface OnItemClick<T> {
    void onClick(int position, View view, T item);
}
