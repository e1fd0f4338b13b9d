package com.velvibex.social.qq;

/**
 * sendToSocialActually treats any value other than QQ_ZONE as a share to QQ friends.
 */
public enum QQShareType {
    QQ_FRIEND,// 分享到qq好友
    QQ_ZONE // 分享到qq空间
}
