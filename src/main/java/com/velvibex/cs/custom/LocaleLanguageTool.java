/*
 * Turns a language code into one of three locales (simplified Chinese, Japanese or English) and
 * writes it into a Context's resources. It also reduces the current configuration locale to "zh",
 * "ja" or "en". attachBaseContextAdaptByChangeLanguage builds a context for
 * Activity.attachBaseContext that keeps the chosen configuration even when an override
 * configuration is applied later. The nested listener reapplies the stored language when the
 * device settles in a new quarter turn.
 */
package com.velvibex.cs.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.OrientationEventListener;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.sharedpf.CSConfigsHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class LocaleLanguageTool {

    public static final String LANGUAGE_EN = "en"; //英语
    public static final String LANGUAGE_ZH = "zh"; //中文
    public static final String LANGUAGE_JA = "ja"; //日语

    //更改系统语言
    public static Context changeLocaleLanguage(Context context, String newLC) {
        String languageCodeWillChange = newLC;
        LogU.d("newLanguageCode = " + newLC);
        Locale myLocale;
        // Matching is by substring, and zh is tested first. For example, "zh" and "zh-TW" both
        // give simplified Chinese, "ja" gives Japanese, and "en" or "fr" fall back to English. A
        // null code throws at contains.
        if(languageCodeWillChange.contains(LANGUAGE_ZH)) {
            myLocale = Locale.SIMPLIFIED_CHINESE;
        }else if(languageCodeWillChange.contains(LANGUAGE_JA)) {
            myLocale = Locale.JAPANESE;
        }else{
            myLocale = Locale.ENGLISH;
        }
        LogU.d("newLanguageCode = " + newLC + " ; myLocale = " + myLocale.toString());
        Resources res = context.getResources();

        // The current Configuration object is changed in place and then pushed into the existing
        // resources, so this context is updated even where the return value is ignored.
        Configuration config = res.getConfiguration();
        config.setLocale(myLocale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // From API 25 a new context built from config is also returned; below that the same
        // context comes back. attachBaseContextAdaptByChangeLanguage uses this return value.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? context.createConfigurationContext(config) : context;
    }


    /***
     * 得到当前 系统语言 并且自适应  中文、日文、英文
     * @param context
     * @return
     */
    public static String getAppSystemLocaleLanguageCodeAdapted(Context context) {
        Locale locale;
        // --------Android7.0/API24以后语言获取  举例：zh-CN
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the locale list is used; older versions read the
            // single locale field.
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //--------Android7.0/API24以前语言获取  举例：zh-CN
            locale = context.getResources().getConfiguration().locale;
        }

        if(locale == null)
            return null;

        // The language and country are joined before matching. For example, zh_TW gives "zh-TW"
        // and returns "zh", ja_JP returns "ja", and de_DE falls through to "en".
        String appLanguage = locale.getLanguage() + "-" + locale.getCountry();

        //中文自适应,主要是兼容 zh-CN 和 zh-TW
        if(appLanguage.contains("zh"))
            return "zh";
        //日语自适应
        if(appLanguage.contains("ja"))
            return "ja";

        return "en";
    }

    public static class MyOrientationDetectorForResetLanguage extends OrientationEventListener {

        /**
         * A weak reference, so the listener does not keep a finished activity alive; once it is
         * cleared, each event returns early.
         */
        WeakReference<Context> contextWR;
        public MyOrientationDetectorForResetLanguage(Context context) {
            super(context);
            contextWR = new WeakReference<Context>(context);
        }

        /**
         * Because this starts at 0, a first reading near upright changes nothing, while a first
         * reading in another band applies the language.
         */
        private int lastOrientation = 0;//初始值为“手机竖直状态”

        @Override
        public void onOrientationChanged(int orientation) {

            LogU.d("onSensorChanged orientation = " + orientation);
            if (contextWR == null || contextWR.get() == null) { // 当前Activity调用finish后
                return;
            }
            if (orientation == -1) { // 手机平放时，检测不到有效的角度
                return;
            }

            int screenSize=0;//横纵
            //只检测是否有四个角度的改变
//        屏    0˚~10˚  或者 350˚~360˚ 当作竖直   纵切
            if (orientation > 350 || orientation < 10) {
                screenSize = 0;
            }
//        屏    80˚~100˚ 当作右横   横切
            else if (orientation > 80 && orientation < 100) {
                screenSize = 90;
            }
//        屏    170-190 当作左横   横切
            else if (orientation > 170 && orientation < 190) {
                screenSize = 180;
            }
//        屏    260-280 当作横右   横切
            else if (orientation > 260 && orientation < 280) {
                screenSize = 270;
            }
            else {
                return;
            }

            // The language is reapplied only when the band changes. For example, 0 to 95 applies
            // it once, and further readings of 85 or 92 return here.
            if (lastOrientation == screenSize) {
                return;
            }
            LogU.d("onSensorChanged and changeLocaleLanguage. orientation = " + screenSize);

            lastOrientation = screenSize;

            //更改系统语言
            LocaleLanguageTool.changeLocaleLanguage(contextWR.get(), CSConfigsHelper.getInstance().getLanguageCode(contextWR.get()));
        }

    }

    /**
     * Applies the language to newBase, then wraps the result in a ContextThemeWrapper. Any later
     * override configuration is overwritten with all fields of config, including its locale,
     * before being passed on, so the override cannot undo the language. If anything throws, the
     * unchanged newBase is returned.
     */
    public static Context attachBaseContextAdaptByChangeLanguage(Context newBase, String newLanguageCode) {
        try {
            Context context = changeLocaleLanguage(newBase, newLanguageCode);
            Configuration config = context.getResources().getConfiguration();
            Context contextFinal = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Empty) {
                @Override
                public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                    if (overrideConfiguration != null) {
                        overrideConfiguration.setTo(config);
                    }
                    super.applyOverrideConfiguration(overrideConfiguration);
                }
            };
            return contextFinal;
        }catch (Exception e){
            e.printStackTrace();
            return newBase;
        }
    }
}
