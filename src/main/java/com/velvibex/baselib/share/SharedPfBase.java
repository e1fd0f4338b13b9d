/*
 * Stores the account module's base URL in a private preferences file so other modules can read it
 * later. A null context makes reads return an empty string and writes do nothing.
 */
package com.velvibex.baselib.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * baselib 的本地存储：账号模块的 baseUrl（以 "/" 结尾），供客服等模块读取
 */
public class SharedPfBase {

    /**
     * NetU uses the same file name, so both classes share one preferences file and their keys must
     * not collide.
     */
    private static final String FILE_NAME = "file_mts_base_save";
    private static final String KEY_ACCOUNT_BASE_URL = "key_account_base_url";

    private SharedPfBase() {
    }

    public static SharedPfBase getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final SharedPfBase INSTANCE = new SharedPfBase();
    }

    private SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getAccountBaseUrl(Context context) {
        if (context == null) {
            return "";
        }
        return getSP(context).getString(KEY_ACCOUNT_BASE_URL, "");
    }

    public void setAccountBaseUrl(Context context, String accountBaseUrl) {
        if (context == null) {
            return;
        }
        getSP(context).edit().putString(KEY_ACCOUNT_BASE_URL, accountBaseUrl).apply();
    }
}
