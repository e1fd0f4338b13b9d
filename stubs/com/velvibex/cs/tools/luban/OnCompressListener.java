/*
 * Stand-in for Luban's compression callback (top.zibin.luban.OnCompressListener, renamed into
 * com.velvibex.cs.tools.luban), which no package registry serves. Called on the main thread.
 */
package com.velvibex.cs.tools.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
