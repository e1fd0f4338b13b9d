/*
 * Holds one status code, SUCCESS (200); ApiClient's response handling does not read it.
 */
package com.velvibex.thirdstats.common.repository.http;

public class ResponseCode {

  public static final int SUCCESS = 200;
}
