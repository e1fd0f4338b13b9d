/*
 * Stand-in for Luban's filter (top.zibin.luban.CompressionPredicate, renamed into
 * com.velvibex.cs.tools.luban), which no package registry serves. false = keep the file as it is.
 */
package com.velvibex.cs.tools.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
