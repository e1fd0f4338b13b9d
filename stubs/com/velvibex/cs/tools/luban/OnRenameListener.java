/*
 * Stand-in for Luban's rename hook (top.zibin.luban.OnRenameListener, renamed into
 * com.velvibex.cs.tools.luban), which no package registry serves. Returns the output file name
 * without extension.
 */
package com.velvibex.cs.tools.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
