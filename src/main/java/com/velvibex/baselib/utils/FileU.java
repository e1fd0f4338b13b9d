/*
 * Two small file helpers: a MIME type lookup by file extension, and a UTF-8 read of an asset file
 * into a string. Both avoid throwing on common failures: an unknown type falls back to image/jpeg,
 * and a missing or unreadable asset yields null.
 */
package com.velvibex.baselib.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 文件相关的工具类
 */
public class FileU {

    /**
     * 根据扩展名获取文件的 MIME 类型，未知时默认为 image/jpeg
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            // The extension is the text after the last dot, lowercased, so photo.PNG looks up png;
            // a name with no dot skips this lookup.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        // The JDK table is a second source for environments whose MimeTypeMap is empty.
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(name);
        }
        return mimeType == null ? "image/jpeg" : mimeType;
    }

    /**
     * 读取 assets 中的文本文件
     * @return 文件内容，文件不存在或读取失败时返回 null
     */
    public static String readAssetsFileString(Context context, String assetsFilePath, String assetsFileName) {
        // The path and the name are joined directly, so assetsFilePath must end with a slash
        // unless it is empty.
        try (InputStream in = context.getAssets().open(assetsFilePath + assetsFileName)) {
            return readString(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
