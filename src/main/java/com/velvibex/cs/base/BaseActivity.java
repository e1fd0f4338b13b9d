/*
 * Keeps each activity's UI in the language code stored through CSConfigsHelper and fixes the order
 * in which subclasses build their screen. attachBaseContext wraps the incoming context in that
 * language before the activity exists. onCreate, onResume, onRestart, onNewIntent and
 * onConfigurationChanged each push the same code into the resources again. An orientation
 * listener, enabled in onResume and disabled in onPause, repeats this after the device is turned.
 * Subclasses fill four hooks that onCreate calls in a fixed order.
 */
package com.velvibex.cs.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velvibex.baselib.utils.StatusBarNavigationBarU;
import com.velvibex.cs.custom.LocaleLanguageTool;
import com.velvibex.cs.repository.sharedpf.CSConfigsHelper;

public abstract class BaseActivity extends FragmentActivity implements IBaseView {

    /***
     * 重写ContextWrapper中的attachBaseContext方法，以兼容改变应用的内部默认语言
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The code is read from newBase because the activity has no base context of its own until
        // super.attachBaseContext returns.
        String languageCodeWillChange = CSConfigsHelper.getInstance().getLanguageCode(newBase);
        super.attachBaseContext(LocaleLanguageTool.attachBaseContextAdaptByChangeLanguage(newBase,languageCodeWillChange));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before initLayout, so the layout and its string resources
        // are inflated in the stored language.
        LocaleLanguageTool.changeLocaleLanguage(this, CSConfigsHelper.getInstance().getLanguageCode(this) );
        //设置布局内容
        initLayout();
        // Views are created by initLayout first, so initViewData and setViewsEvent can find them;
        // loadData runs last.
        initViewData();
        setViewsEvent();
        loadData();
    }

    /**
     * Created on the first resume and reused afterwards; it holds the activity only through a weak
     * reference.
     */
    private LocaleLanguageTool.MyOrientationDetectorForResetLanguage myOrientationDetector;
    @Override
    protected void onResume() {
        super.onResume();
        StatusBarNavigationBarU.hide(this);

        LocaleLanguageTool.changeLocaleLanguage(this, CSConfigsHelper.getInstance().getLanguageCode(this) );
        //监听屏幕旋转，旋转后手动切换语言为对应语言
        if(myOrientationDetector == null)
            myOrientationDetector = new LocaleLanguageTool.MyOrientationDetectorForResetLanguage(this);
        // Enabled on every resume and disabled in onPause, so the sensor is watched only while the
        // activity is in the foreground.
        myOrientationDetector.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(myOrientationDetector != null)
            myOrientationDetector.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clear();
    }

    @Override
    public void toastI(String msg) {
        // All three toast levels look the same and use the long duration.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void toastW(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void toastE(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void toastI(int strId) {
        // The resource overloads resolve the string and delegate, so an override of a String
        // version also covers the matching id version.
        toastI(getResources().getString(strId));
    }

    @Override
    public void toastE(int strId) {
        toastE(getResources().getString(strId));
    }

    @Override
    public void toastW(int strId) {
        toastW(getResources().getString(strId));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击空白处时收起软键盘
        if (getCurrentFocus() != null) {
            // While a view has focus, a touch that no child consumed hides the keyboard, and the
            // result of the hide request is returned in place of super.onTouchEvent.
            return (((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0));
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A new configuration can carry the system locale, so the stored language is applied on
        // top of it.
        LocaleLanguageTool.changeLocaleLanguage(this, CSConfigsHelper.getInstance().getLanguageCode(this));
    }

    //重跳转时手动设置语言
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LocaleLanguageTool.changeLocaleLanguage(this, CSConfigsHelper.getInstance().getLanguageCode(this));
    }
    @Override
    protected void onRestart() {
        super.onRestart();

        LocaleLanguageTool.changeLocaleLanguage(this, CSConfigsHelper.getInstance().getLanguageCode(this));
    }

    private void clear() {
    }
    /**
     * Called from onCreate in the order initLayout, initViewData, setViewsEvent, loadData, not in
     * the order they are declared here.
     */
    public abstract void initLayout();
    public abstract void initViewData();
    public abstract void loadData();
    public abstract void setViewsEvent();
}
