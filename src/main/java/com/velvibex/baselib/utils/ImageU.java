/*
 * Guesses an image format from the first twelve bytes of a file by checking known file signatures
 * in order. Any header that matches none of them, including a file shorter than a signature, falls
 * back to jpeg.
 */
package com.velvibex.baselib.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片相关的工具类
 */
public class ImageU {

    /**
     * 根据文件头判断图片类型
     * @return jpg、png、gif、bmp、webp，无法识别时返回 jpeg
     */
    public static String readType(String path) throws IOException {
        byte[] head = new byte[12];
        int len;
        try (InputStream in = new FileInputStream(path)) {
            // A single read may return fewer than twelve bytes, or -1 for an empty file; each
            // check below tests len, so short headers never match.
            len = in.read(head);
        }
        if (len >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "jpg";
        }
        if (len >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (len >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (len >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if (len >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "jpeg";
    }
}
