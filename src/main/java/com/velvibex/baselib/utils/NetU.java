/*
 * Reads network state and device identifiers: whether a network is connected, an app-specific UUID
 * kept in preferences, the Wi-Fi MAC, the Android ID and the first IPv4 address. Each lookup
 * catches its own exceptions and returns a fixed fallback, so callers always get a value rather
 * than an error.
 */
package com.velvibex.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 网络与设备标识相关的工具类
 */
public class NetU {

    /**
     * Same file as SharedPfBase, so this key lives beside the account base URL.
     */
    private static final String FILE_NAME = "file_mts_base_save";
    private static final String KEY_APP_UUID = "key_app_uuid";
    /* Android 6.0 起系统对应用隐藏真实 MAC 时返回的值 */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetOK(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo needs the network-state permission; if it is missing, the
            // resulting exception is caught and reported as false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 本次安装的唯一标识：第一次调用时生成 UUID 并保存，之后一直返回同一个值
     */
    public static synchronized String getAppUUID(Context context) {
        // Being synchronized keeps two first calls from generating different UUIDs. apply writes
        // to disk later but updates the in-memory value at once, so the next read already sees it.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_APP_UUID, "");
        if (StringU.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_APP_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * wlan0 的 MAC 地址，取不到时返回 02:00:00:00:00:00
     */
    public static String getMAC(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is used; every other adapter is skipped.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] address = ni.getHardwareAddress();
                if (address == null || address.length == 0) {
                    // A missing address ends the search and returns the placeholder, since no
                    // other interface would be considered anyway.
                    break;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    if (mac.length() > 0) {
                        mac.append(':');
                    }
                    // %02X prints each byte as two uppercase hex digits, so byte -1 becomes FF.
                    mac.append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 设备的 IPv4 地址（第一个非回环地址），没有时返回 ""
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped before their addresses are
                // examined.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        // The first match is returned, so when Wi-Fi and mobile data are both up,
                        // the result depends on the order in which interfaces are listed.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
