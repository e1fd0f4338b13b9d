package com.velvibex.baselib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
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
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        // The JDK table is a second source for environments whose MimeTypeMap is empty.
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(name);
        }
        return mimeType == null ? "image/jpeg" : mimeType;
    }

    /**
     * 计算文件的 MD5，返回 16 字节摘要的 Base64 (NO_WRAP) 字符串
     */
    public static String calculateBase64Md5(String path) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
        }
        return Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
    }

    /**
     * 以 UTF-8 读取 dirPath + fileName 文件的全部内容（fileName 以 "/" 开头）
     */
    public static String getString(String dirPath, String fileName) throws IOException {
        try (InputStream in = new FileInputStream(dirPath + fileName)) {
            return readString(in);
        }
    }

    /**
     * 读取 assets 中的文本文件
     * @return 文件内容，文件不存在或读取失败时返回 null
     */
    public static String readAssetsFileString(Context context, String assetsFilePath, String assetsFileName) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] fileNames = assetManager.list(assetsFilePath);
            if (fileNames == null || !Arrays.asList(fileNames).contains(assetsFileName)) {
                return null;
            }
            try (InputStream in = assetManager.open(assetsFilePath + assetsFileName)) {
                return readString(in);
            }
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
