/*
 * Adds nothing; it gives the inherited pay entry Activity this wxapi package and class name.
 */
package com.Pelnera.SnqxExilium.wxapi;

import com.velvibex.micasdk.ui.pay.MTSWXPayEntryActivity;

public class WXPayEntryActivity extends MTSWXPayEntryActivity {
}
