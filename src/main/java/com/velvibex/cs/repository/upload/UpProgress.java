/*
 * Immutable pair of bytes sent and total bytes for one file; as a percentage, currentSize * 100 /
 * totalSize turns 512 of 2048 into 25.
 */
package com.velvibex.cs.repository.upload;

public class UpProgress {
    private final long currentSize;
    private final long totalSize;

    public UpProgress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
