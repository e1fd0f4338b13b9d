/*
 * Shares an image to each numbered target and checks the OnShareDone payload, "1" or "-1", along
 * with the latest toast. The gallery target inserts through the content resolver. The WeChat,
 * Weibo and QQ targets fail when their app is missing, then report the answers fed back through
 * the open SDK channel or onActivityResult. Emptied app-id meta values give each target its own
 * init error.
 */
package com.velvibex.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velvibex.standin.JobTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ShareJobTest extends JobTest {

    @Before
    public void apart() throws InterruptedException {
        Thread.sleep(1000); // each share drops calls within a second of its last
    }

    /**
     * Writes a blank 40×30 PNG to a temp file deleted at JVM exit and returns its path.
     */
    private static String image() throws Exception {
        File f = File.createTempFile("shot", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    private void assertShare(String done, String toast) {
        assertEquals(done, sent("OnShareDone"));
        // Only the most recent toast is read, so each check must directly follow the share it
        // belongs to.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gallerySavesThroughMediaStoreOrTellsFileMissing() throws Exception {
        run("shareImg 6 " + image());
        assertShare("1", "保存成功");
        assertEquals(1, shadowOf(host.top().getContentResolver()).getInsertStatements().size());
        Thread.sleep(1000);
        // A path with no file behind it fails with the not-found message.
        run("shareImgToSaveGallery /nowhere/shot.png");
        assertShare("-1", "保存失败，未找到该图片文件");
    }

    @Test
    public void weChatWithoutAppFailsThenWeChatAnswerReachesGame() throws Exception {
        run("shareImg 1 " + image());
        assertShare("-1", "未安装微信客户端，暂时无法使用分享功能");
        // The ERR_OK answer reaches the game as "1", even though the earlier share had failed.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertShare("1", "分享完成");
        weChatAnswers(BaseResp.ErrCode.ERR_SENT_FAILED);
        assertShare("-1", "分享失败，请稍后再试");
    }

    /** WeChat answers through the open SDK's channel into wxapi.WXEntryActivity. */
    private void weChatAnswers(int errCode) throws Exception {
        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = errCode;
        Bundle resp = new Bundle();
        answer.toBundle(resp);
        resp.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.top().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = resp;
        MMessageActV2.send(host.top(), args);
        run("screen");
    }

    @Test
    public void weiboAndQqWithoutAppFailThenTheirResultsReachGame() throws Exception {
        run("shareImg 3 " + image());
        assertShare("-1", "未安装微博客户端，暂时无法使用分享功能");
        // the apps answer to the game activity's onActivityResult
        shadowOf(host.top()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 0));
        run("screen");
        assertShare("1", "分享完成");

        run("shareImg 4 " + image());
        assertShare("-1", "未安装手机QQ客户端，暂时无法使用分享功能");
        // Request code 10103 with error code -5 gives "-1", and the toast shows the message passed
        // in.
        shadowOf(host.top()).callOnActivityResult(10103, Activity.RESULT_OK,
                new Intent().putExtra("key_error_code", -5).putExtra("key_error_msg", "分享失败"));
        run("screen");
        assertShare("-1", "分享失败");
    }

    @Test
    public void missingAppIdsGiveTheCodesOwnErrors() throws Exception {
        // Each meta line names an app-id key with no value given.
        run("meta mt_sdk_social_share_wei_xin_app_id", "meta mt_sdk_social_share_weibo_app_key", "meta mt_sdk_social_share_qq_app_id");
        run("shareImg 2 " + image());
        assertShare("-1", "微信分享初始化异常，请联系客服反馈");
        run("shareImg 3 " + image());
        assertShare("-1", "微博分享初始化异常，请联系客服反馈");
        run("shareImg 5 " + image());
        assertShare("-1", "QQ分享初始化异常，请联系客服反馈");
    }
}
