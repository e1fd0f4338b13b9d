/*
 * Hosts the Unity player and passes each Activity callback it overrides to the SDK singleton,
 * always after the superclass call. Activity and permission results also go to the social and
 * gallery-save helpers. The back key goes to the SDK's exit flow, and the player view reports its
 * size to Unity on layout changes.
 */
package com.Pelnera.SnqxExilium;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velvibex.baselib.utils.SaveToGalleryU;
import com.velvibex.micasdk.sdk.MicaSDK;
import com.velvibex.social.qq.MTSocialQQ;
import com.velvibex.social.weibo.MTSocialWeibo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ExiliumMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View view = mUnityPlayer.getView();
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Width and height are read from the captured view, not from the callback arguments; a
            // 1920 by 1080 view is sent as "1920_1080" to the OnGetScreenWH method of the
            // MicaSDKListener object.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 布局变化时把最新的宽高发给 Unity
                UnityPlayer.UnitySendMessage("MicaSDKListener", "OnGetScreenWH", view.getWidth() + "_" + view.getHeight());
            }
        });

        // Runs after super.onCreate, which creates the mUnityPlayer used above.
        MicaSDK.getInstance().onCreate(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first back-key release, with repeat count 0, is taken here; returning true
        // keeps the superclass from handling it, so leaving the game is up to the SDK.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MicaSDK.getInstance().exitGame();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MicaSDK.getInstance().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MicaSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MicaSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MicaSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MicaSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MicaSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MicaSDK.getInstance().onNewIntent(intent);
    }

    /**
     * No request-code filter here: every result reaches the SDK, the Weibo and QQ helpers, then
     * the gallery helper, in that order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MicaSDK.getInstance().onActivityResult(requestCode, resultCode, data);

        MTSocialWeibo.getInstance().onActivityResult(requestCode, resultCode, data);
        MTSocialQQ.getInstance().onActivityResult(requestCode, resultCode, data);
        SaveToGalleryU.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Permission results likewise go unfiltered to the SDK, then to the gallery helper.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MicaSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        SaveToGalleryU.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MicaSDK.getInstance().onConfigurationChanged(newConfig);
    }

}
