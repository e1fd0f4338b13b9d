/*
 * Holder-class singleton: the nested class loads on the first getInstance call, and class
 * initialization runs only once, so every thread gets the same instance without locking.
 */
package com.velvibex.cs.repository.sharedpf;

import android.content.Context;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.cs.custom.LocaleLanguageTool;

/**
 * Decides the customer-service UI language: the stored code, else the system language adapted to
 * zh/ja/en, else "zh". Never returns null.
 */
public class CSConfigsHelper {

    private CSConfigsHelper() {
    }

    public static CSConfigsHelper getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final CSConfigsHelper INSTANCE = new CSConfigsHelper();
    }

    public String getLanguageCode(Context context) {
        String languageCode = SharedPfCS.getInstance().getLanguageCode(context);
        // A blank stored code, whitespace included, counts as unset and falls through to the
        // system locale.
        if (StringU.isNullOrEmpty(languageCode))
            languageCode = LocaleLanguageTool.getAppSystemLocaleLanguageCodeAdapted(context);
        return languageCode == null ? LocaleLanguageTool.LANGUAGE_ZH : languageCode;
    }
}
