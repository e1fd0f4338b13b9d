/*
 * Adds nothing; it gives the inherited behaviour this wxapi package and class name.
 */
package com.Pelnera.SnqxExilium.wxapi;

import com.velvibex.social.weixin.WXSocialActivity;

public class WXEntryActivity extends WXSocialActivity {
}
