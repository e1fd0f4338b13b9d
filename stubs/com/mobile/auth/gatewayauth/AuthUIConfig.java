// Stand-in for the Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.AuthUIConfig
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
// The look of the one-key auth page; the stand-in's page (LoginAuthActivity) shows the texts kept here and
// leaves the other settings (sizes, colours, offsets) aside.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Only the text setters (slogan, privacy wording and links, connecting texts, vendor prefix and
 * suffix, login button text) store anything here; every other setter returns the builder and
 * ignores its argument. The Aliyun SDK instead applies those settings, such as dialog size,
 * colours, offsets, drawables and screen orientation, to its auth page.
 */
public class AuthUIConfig {
    String slogan = "", privacyBefore = "", logBtnText = "", prefix = "", suffix = "";
    String[] privacyOne = {"", ""}, privacyTwo = {"", ""}, connectTexts = {"", ""};

    private AuthUIConfig() {
    }

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setDialogWidth(int v) { return this; }
        public Builder setDialogHeight(int v) { return this; }
        public Builder setTapAuthPageMaskClosePage(boolean v) { return this; }
        public Builder setScreenOrientation(int v) { return this; }
        public Builder setPageBackgroundDrawable(Drawable v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setNumberLayoutGravity(int v) { return this; }
        public Builder setNumberSizeDp(int v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setSloganTextSizeDp(int v) { return this; }
        public Builder setSloganText(String v) { config.slogan = v; return this; }
        public Builder setSloganTextColor(int v) { return this; }
        public Builder setPrivacyOffsetY(int v) { return this; }
        public Builder setPrivacyMargin(int v) { return this; }
        public Builder setPrivacyBefore(String v) { config.privacyBefore = v; return this; }
        public Builder setPrivacyTextSizeDp(int v) { return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setUncheckedImgDrawable(Drawable v) { return this; }
        public Builder setCheckedImgDrawable(Drawable v) { return this; }
        public Builder setCheckBoxHeight(int v) { return this; }
        public Builder setCheckBoxWidth(int v) { return this; }
        public Builder setAppPrivacyOne(String a, String b) { config.privacyOne = new String[]{a, b}; return this; }
        public Builder setAppPrivacyTwo(String a, String b) { config.privacyTwo = new String[]{a, b}; return this; }
        public Builder setAppPrivacyColor(int a, int b) { return this; }
        public Builder setPrivacyConectTexts(String[] v) { config.connectTexts = v; return this; }
        public Builder setVendorPrivacyPrefix(String v) { config.prefix = v; return this; }
        public Builder setVendorPrivacySuffix(String v) { config.suffix = v; return this; }
        public Builder setPrivacyOperatorIndex(int v) { return this; }
        public Builder setProtocolGravity(int v) { return this; }
        public Builder setLogBtnToastHidden(boolean v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setLogBtnMarginLeftAndRight(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable v) { return this; }
        public Builder setLogBtnText(String v) { config.logBtnText = v; return this; }
        public Builder setLogBtnTextSizeDp(int v) { return this; }
        public Builder setLogBtnTextColor(int v) { return this; }
        public Builder setLogoHidden(boolean v) { return this; }
        public Builder setSwitchAccHidden(boolean v) { return this; }
        public Builder setNavHidden(boolean v) { return this; }
        public Builder setNavReturnHidden(boolean v) { return this; }
        public Builder setDialogBottom(boolean v) { return this; }
        public Builder setProtocolAction(String v) { return this; }

        public AuthUIConfig create() {
            return config;
        }
    }
}
