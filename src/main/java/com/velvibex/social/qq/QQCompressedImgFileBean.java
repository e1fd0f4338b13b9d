/*
 * Carries the compressed file path and the share target from the worker thread to
 * SocialMainHandler as the Message object; the handler reads both to start the share.
 */
package com.velvibex.social.qq;

public class QQCompressedImgFileBean {
    private String compressedImgFilePath;
    private QQShareType qqShareType;

    public QQCompressedImgFileBean(String compressedImgFilePath,QQShareType qqShareType) {
        this.compressedImgFilePath = compressedImgFilePath;
        this.qqShareType = qqShareType;
    }

    public QQShareType getQQShareType() {
        return qqShareType;
    }

    public void setQQShareType(QQShareType qqShareType) {
        this.qqShareType = qqShareType;
    }

    public String getCompressedImgFilePath() {
        return compressedImgFilePath;
    }

    public void setCompressedImgFilePath(String compressedImgFilePath) {
        this.compressedImgFilePath = compressedImgFilePath;
    }


}
