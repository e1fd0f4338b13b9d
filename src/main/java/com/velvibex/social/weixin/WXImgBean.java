/*
 * Carries one share's prepared data from the worker thread in MTSocialWX to sendToSocialActually
 * on the main thread: the full bitmap, the thumbnail JPEG bytes and the share scene.
 */
package com.velvibex.social.weixin;

import android.graphics.Bitmap;

public class WXImgBean {

  private Bitmap bitmap;
  /**
   * JPEG bytes at quality 85, scaled so that width × height ≤ 62,500.
   */
  private byte[] thumbBimapBytes;
  private WXShareType wxShareType;

  public WXImgBean(Bitmap bitmap, byte[] thumbBimapBytes, WXShareType wxShareType) {
    this.bitmap = bitmap;
    this.thumbBimapBytes = thumbBimapBytes;
    this.wxShareType = wxShareType;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public byte[] getThumbBimapBytes() {
    return thumbBimapBytes;
  }

  public void setThumbBimapBytes(byte[] thumbBimapBytes) {
    this.thumbBimapBytes = thumbBimapBytes;
  }

  public WXShareType getWxShareType() {
    return wxShareType;
  }

  public void setWxShareType(WXShareType wxShareType) {
    this.wxShareType = wxShareType;
  }
}
