/*
 * Each constructor fills exactly one of SuccessInfo and FailInfo, and the other stays null. A
 * caller checks isSuccess and then reads the matching one. The success flag is passed in
 * separately and is not derived from which info is set.
 */
package com.velvibex.cs.repository.upload;

/**
 * Result of one file upload: SuccessInfo holds the remote object name, FailInfo the reason.
 */
public class UpResult {
    private final String localPath;
    private final boolean success;
    private SuccessInfo successInfo;
    private FailInfo failInfo;

    public UpResult(String localPath, boolean success, SuccessInfo successInfo) {
        this.localPath = localPath;
        this.success = success;
        this.successInfo = successInfo;
    }

    /**
     * Used for failures; successInfo stays null here.
     */
    public UpResult(String localPath, boolean success, FailInfo failInfo) {
        this.localPath = localPath;
        this.success = success;
        this.failInfo = failInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public SuccessInfo getSuccessInfo() {
        return successInfo;
    }

    /**
     * Filled through setters after construction; only the remote path can be read back.
     */
    public static class SuccessInfo {
        private String localPath;
        private String remotePath;

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setRemotePath(String remotePath) {
            this.remotePath = remotePath;
        }

        public String getRemotePath() {
            return remotePath;
        }
    }

    public static class FailInfo {
        private boolean clientFail;
        private String msg;

        public void setClientFail(boolean clientFail) {
            this.clientFail = clientFail;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
