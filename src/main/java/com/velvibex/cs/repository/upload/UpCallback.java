/*
 * Three reports from an upload batch: byte progress per file, an overall percentage, and the final
 * result per file.
 */
package com.velvibex.cs.repository.upload;

import java.util.Map;

/**
 * Upload progress and results, keyed by object name. Called on the uploader's worker threads.
 */
public interface UpCallback {
    void onOneProgress(Map<String, UpProgress> upProgressMap);

    void onTotalPlusProgress(int totalPercent);

    void onFinalResult(Map<String, UpResult> upResultMap);
}
