/*
 * Selects the share scene: WX_FRIEND targets a chat session, and any other value targets the
 * timeline.
 */
package com.velvibex.social.weixin;

public enum WXShareType {
  // 微信好友
  WX_FRIEND,

  // 朋友圈
  WX_TIME_LINE;

}
