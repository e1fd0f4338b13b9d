/*
 * Compresses a list of images into an output directory with the Luban tool, creating that
 * directory first. GIF files and empty paths are filtered out, and images under the ignoreBy
 * threshold are not compressed. Each output file is named from the MD5 digest of its source path.
 * Progress and results go to the caller's OnCompressListener.
 */
package com.velvibex.cs.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velvibex.cs.tools.luban.CompressionPredicate;
import com.velvibex.cs.tools.luban.Luban;
import com.velvibex.cs.tools.luban.OnCompressListener;
import com.velvibex.cs.tools.luban.OnRenameListener;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ImageU {
    public static <T> void compressImg(Context context, String outPutPath, final List<T> photos, OnCompressListener compressListener) {
        File cacheDir = new File(outPutPath);
        if(!cacheDir.exists()) cacheDir.mkdirs();

        Luban.with(context)
                .load(photos)
                .ignoreBy(100)                                 //images below this size are not compressed
                .setTargetDir(outPutPath)                        //path to store compressed pictures
                .setFocusAlpha(true)                        //keep transparency when compressing
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // The extension check runs on the lowercased path, so "A.GIF" is skipped
                        // just like "a.gif".
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        try {
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            // getBytes() uses the platform default charset, so the same path
                            // always hashes to the same name on one device.
                            md.update(filePath.getBytes());
                            // Signum 1 reads the 16 digest bytes as a non-negative number, which
                            // toString(32) writes in base 32. Leading zero digits are dropped, so
                            // name lengths can vary.
                            return new BigInteger(1, md.digest()).toString(32);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
                })                                                  //name compressed pictures by the MD5 of the source path
                .setCompressListener(compressListener)
                .launch();    //start compression
    }
}
