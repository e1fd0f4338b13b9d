/*
 * Callback the game implements to learn whether unread staff messages exist.
 */
package com.velvibex.cs.sdk;

/**
 * Reports to the game whether the user has unread staff messages.
 */
public interface OnCSCallback {
    void onHaveNewMsg(boolean haveFlag);
}
