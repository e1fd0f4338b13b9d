/*
 * Names the two documents, user agreement and privacy policy, ProtocolU opens.
 */
package com.velvibex.micasdk.ui.privacy;

public enum ProtocolType {
    //用户协议
    AGREEMENT_PROTOCOL,
    //隐私政策
    PRIVACY_PROTOCOL
}
