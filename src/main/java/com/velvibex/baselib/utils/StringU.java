/*
 * String checks and formatting helpers: blank tests, JSON shape tests, base URL normalizing, regex
 * checks of several input formats, phone masking and trimming of number text. Each regex is
 * compiled once into a static Pattern and used with matches(), so the whole string must fit. Null
 * input gives false or a fixed fallback instead of an exception. The String JSON checks share the
 * private parse, which turns blank or unparseable text into null.
 */
package com.velvibex.baselib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.regex.Pattern;

/**
 * 字符串相关的工具类
 */
public class StringU {

    private static final Pattern NUM = Pattern.compile("^[0-9]+$");
    /**
     * The check digit is not verified, so any 17 digits followed by a digit, x or X pass.
     */
    private static final Pattern ID_CARD = Pattern.compile("^([0-9]{15}|[0-9]{17}[0-9Xx])$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    /**
     * One or more CJK characters, optionally joined into groups by either dot form; a dot cannot
     * start or end the name or appear twice in a row.
     */
    private static final Pattern CHINA_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    /**
     * null、"" 或只有空白字符时为 true
     */
    public static boolean isNullOrEmpty(String str) {
        // trim only strips characters up to U+0020, so "  \t" counts as empty but a full-width
        // space does not.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * 是否为 json 对象或 json 数组（包括 "{}"、"[]"），基本类型和非法文本为 false
     */
    public static boolean isJson(String str) {
        return isJson(parse(str));
    }

    public static boolean isJson(JsonElement jsonElement) {
        return jsonElement != null && (jsonElement.isJsonObject() || jsonElement.isJsonArray());
    }

    public static boolean isJsonArray(String str) {
        return isJsonArray(parse(str));
    }

    public static boolean isJsonArray(JsonElement jsonElement) {
        return jsonElement != null && jsonElement.isJsonArray();
    }

    public static boolean isJsonObject(JsonElement jsonElement) {
        return jsonElement != null && jsonElement.isJsonObject();
    }

    /**
     * 规范 baseUrl：null 或空为 ""，否则去掉首尾空白并保证以 "/" 结尾（调用方直接在后面拼接口路径）
     */
    public static String adaptUrl(String url) {
        if (isNullOrEmpty(url)) {
            return "";
        }
        url = url.trim();
        // For example, " api/v1 " becomes "api/v1/", and a URL that already ends in "/" keeps a
        // single slash.
        return url.endsWith("/") ? url : url + "/";
    }

    public static String formatBaseUrl(String url) {
        return adaptUrl(url);
    }

    /**
     * 非空且全部是数字
     */
    public static boolean checkStrIsNum(String str) {
        return str != null && NUM.matcher(str).matches();
    }

    /**
     * 身份证号的简单格式检查：15 位数字，或 17 位数字加数字/X
     */
    public static boolean checkIdCardBrief(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    /**
     * 11 位手机号中间四位打码，例如 13800001234 变成 138****1234，其他内容原样返回
     */
    public static String coverPhoneNum(String phone) {
        // The length and digit checks keep the substrings in range; a 10-digit "1380000123" comes
        // back unchanged.
        if (phone == null || phone.length() != 11 || !checkStrIsNum(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 最后一个分隔符之后的内容，例如 ("a/b/c.png", "/") 得到 "c.png"；没有分隔符时返回原串
     */
    public static String getLastSplitStr(String str, String split) {
        if (str == null) {
            return "";
        }
        if (split == null || split.isEmpty() || !str.contains(split)) {
            return str;
        }
        // A separator of several characters works too: ("a--b--c", "--") finds the last "--" at
        // index 4 and cuts at 4 + 2 = 6, giving "c".
        return str.substring(str.lastIndexOf(split) + split.length());
    }

    /**
     * 至少两个汉字，允许少数民族姓名中的间隔号
     */
    public static boolean isChinaName(String name) {
        // The regex alone accepts a single character, so the length check is what rejects
        // one-character names.
        return name != null && name.length() >= 2 && CHINA_NAME.matcher(name).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 6-20 位字母或数字
     */
    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * 大陆 11 位手机号
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 去掉小数末尾多余的 0 和小数点，例如 "6.0" 变成 "6"，"6.50" 变成 "6.5"
     */
    public static String removeDoubleZeroAndDot(String str) {
        if (str == null) {
            return "";
        }
        if (str.indexOf('.') >= 0) {
            // Text without a dot is left alone, so "100" keeps its zeros; "100.0" loses only the
            // zero after the dot and becomes "100." and then "100".
            str = str.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return str;
    }

    /**
     * Gson parses leniently, like the Gson instances that read the text afterwards. Any parse
     * error gives null.
     */
    private static JsonElement parse(String str) {
        if (isNullOrEmpty(str)) {
            return null;
        }
        try {
            return JsonParser.parseString(str);
        } catch (Exception e) {
            return null;
        }
    }
}
