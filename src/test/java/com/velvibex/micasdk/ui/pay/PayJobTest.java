/*
 * Exercises the pay command from the game: with no login, with a missing order field, and through
 * the wallet buttons. It also covers QR-code pay with polling and the limits for minors. PayApi
 * records orders and can mark them paid. Results reach the game as OnPayFinish, "0" for success
 * and "-1" for failure. The one-second pauses keep pay and login calls from being dropped.
 */
package com.velvibex.micasdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.Pelnera.SnqxExilium.ExiliumMainActivity;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.standin.AccountApi;
import com.velvibex.standin.JobTest;
import com.velvibex.standin.PayApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PayJobTest extends JobTest {

    /**
     * AMOUNT is in fen: 600 shows as 6元, and the minor test swaps in 6000 and 3000.
     */
    private static final String PAY = "pay {\"AMOUNT\":\"600\",\"PRODUCT_ID\":\"p1\",\"PRODUCT_NAME\":\"60颗钻石\"}";

    @Before
    public void noUserFromTheLastTest() {
        // the SDK keeps the logged-in user in memory too, which outlives a test's data
        UserHelper.getInstance().clearUser(host.top());
    }

    @Test
    public void payPageMakesOrdersAndTheWalletsResultsReachGame() throws Exception {
        initGame();
        run(PAY);
        assertEquals("登录信息已失效，请重新登录", text("tv_mts_msg_01"));
        run("wait 4500");
        Thread.sleep(1000); // login and pay drop calls within a second of the last
        loginAdult("13800000001");
        // openLogcat lets ShadowLog capture the SDK's log. A pay without AMOUNT must log the
        // missing-parameters line exactly once and stay on the game activity.
        run("openLogcat", "pay {\"PRODUCT_ID\":\"p1\",\"PRODUCT_NAME\":\"x\"}");
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("pay order parameters are missing")).count());
        assertTrue(host.top() instanceof ExiliumMainActivity);

        Thread.sleep(1000);
        run(PAY);
        assertEquals("60颗钻石 6元", text("tv_mts_product_name") + " " + text("tv_mts_pay_amount"));
        for (String way : new String[]{"ll_mts_pay_ali", "ll_mts_pay_wx", "ll_mts_pay_ali_by_qr_code", "ll_mts_pay_wx_by_qr_code"}) {
            assertNotNull(host.find(way));
        }
        run("tap ll_mts_pay_wx");
        // No WeChat app is installed, so the WeChat button fails before any order is made.
        assertEquals("未安装微信，请安装后重试或选择其他支付方式", text("tv_mts_msg_01"));
        assertNull(PayApi.lastOrderId());
        // WeChat answers through the open SDK's channel into wxapi.WXPayEntryActivity
        Bundle resp = new Bundle();
        // A fresh PayResp keeps errCode 0, which the game receives as "0" with the success
        // message.
        new PayResp().toBundle(resp);
        resp.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.top().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = resp;
        MMessageActV2.send(host.top(), args);
        run("wait 200");
        assertEquals("0", sent("OnPayFinish"));
        assertEquals("支付成功", text("tv_mts_msg_01"));

        // Waits past the success message, then pays by Alipay; an order is made before the answer
        // turns into "-1".
        run("wait 4500", PAY, "tap ll_mts_pay_ali");
        // the served Alipay SDK answers 4000 here (no Alipay app, no network)
        assertNotNull(PayApi.lastOrderId());
        assertEquals("-1", sent("OnPayFinish"));
        assertEquals("支付失败", text("tv_mts_msg_01"));
    }

    @Test
    public void qrCodePayPollsUntilPaidAndLeavingStopsIt() throws Exception {
        initGame();
        loginAdult("13800000002");
        // Opening the WeChat QR page and backing out must stop its polling. The order marked paid
        // afterwards never yields OnPayFinish, and the wallet page is still shown.
        run(PAY, "tap ll_mts_pay_wx_by_qr_code", "back");
        PayApi.markPaid(PayApi.lastOrderId());
        run("wait 3500");
        assertNull(sent("OnPayFinish"));
        assertNotNull(host.find("ll_mts_pay_ali"));

        run("tap ll_mts_pay_ali_by_qr_code", "wait 3500");
        // The QR bitmap's pixels are decoded with ZXing; the text must name alipay and the newest
        // order id.
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.find("iv_mts_qr_code")).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("standin-pay:alipay:" + PayApi.lastOrderId(), new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
        // While the order is unpaid, polling sends nothing. Once it is marked paid, the next 3.5
        // seconds bring "0" and the success panel, and another 3.5 seconds bring back the game.
        assertNull(sent("OnPayFinish"));
        PayApi.markPaid(PayApi.lastOrderId());
        run("wait 3500");
        assertEquals("0", sent("OnPayFinish"));
        assertNotNull(host.find("ll_mts_qr_code_pay_success"));
        run("wait 3500");
        assertTrue(host.top() instanceof ExiliumMainActivity);
    }

    @Test
    public void under8CannotCharge() throws Exception {
        initGame();
        loginMinor("13800000006", 6);
        run(PAY);
        // A 6-year-old gets the under-8 notice, and its single button answers "-1".
        assertTrue(text("tv_mts_attention_detail").contains("未满8周岁"));
        run("tap btn_mts_attention_single");
        assertEquals("-1", sent("OnPayFinish"));
        assertTrue(host.top() instanceof ExiliumMainActivity);
    }

    @Test
    public void minorGetsThePayNoticeOnceADayAndTheServersLimits() throws Exception {
        initGame();
        loginMinor("13800000008", 8); // from 8 on, the 8-to-16 notice and limits apply
        run(PAY);
        assertNotNull(host.find("tv_mts_attention_notice"));
        run("tap ll_mts_to_click_today_no_notice", "tap btn_mts_make_sure");
        assertEquals("6元", text("tv_mts_pay_amount"));

        // 6000 fen is 60 yuan, over the 50-yuan single-charge cap in the message.
        run("tap fl_mts_title_close", PAY.replace("600", "6000"), "tap ll_mts_pay_ali");
        assertEquals("根据国家防沉迷规定，您单次充值金额不能超过50元。", text("tv_mts_msg_03"));
        assertEquals("-1", sent("OnPayFinish"));

        // Adds a paid order of 18000 fen for this user's OPEN_ID, read from the login payload. A
        // further 30 yuan then shows 180 charged and 20 left, so this month's cap is 200 yuan.
        PayApi.addPaidOrder(JsonParser.parseString(sent("OnLogin")).getAsJsonObject().get("OPEN_ID").getAsString(), 18000);
        run("back", "tap fl_mts_title_close", PAY.replace("600", "3000"), "tap ll_mts_pay_ali");
        assertEquals("本月已充值：180元 本月剩余可充值：20元", text("tv_mts_msg_02_02") + " " + text("tv_mts_msg_04"));
    }

    /**
     * Seeds the account at the given age and logs in by SMS code through the minor entry screen.
     */
    private void loginMinor(String phone, int age) throws Exception {
        AccountApi.addUser(phone, MD5U.encrypt("abc123"), age, 1);
        run("login", "tap btn_mts_announce_make_sure", "type edt_mts_phone_num " + phone, "tap iv_mts_is_agree",
                "tap btn_mts_phone_sms_register_and_login", "type edt_mts_verify_code_input $SMS", "tap btn_mts_nonage_enter_game");
    }
}
