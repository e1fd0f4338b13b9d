/*
 * Stand-in for Matisse's MimeType enum (com.zhihu.matisse.MimeType, renamed into
 * com.velvibex.cs.tools.matisse), which no package registry serves. Only the members the cs code calls.
 */
package com.velvibex.cs.tools.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }
}
