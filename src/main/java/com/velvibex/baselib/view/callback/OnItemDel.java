/*
 * Callback for deleting a list item, given its position, the view and the item.
 */
package com.velvibex.baselib.view.callback;

import android.view.View;

/**
 * 列表条目删除回调
 */
public interface OnItemDel<T> {
    void onDel(int position, View view, T item);
}
