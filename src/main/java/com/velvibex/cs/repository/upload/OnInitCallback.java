/*
 * Reports whether an uploader's init succeeded or failed.
 */
package com.velvibex.cs.repository.upload;

/**
 * Result of an uploader init; always called on the main thread.
 */
public interface OnInitCallback {
    void onSuccess();

    void onFail();
}
