/*
 * ApiClient calls this when an event post gets a response.
 */
package com.velvibex.thirdstats.common.repository.http;

public interface OnPostUpDataCallback {
  void onSuccess();
}
