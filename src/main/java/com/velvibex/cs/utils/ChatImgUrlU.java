package com.velvibex.cs.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatImgUrlU {
    public static boolean isImageUrlMsg(String text) {
        // "http+" means "htt" followed by one or more 'p'.
        String regex = "^#http+.*#$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    public static String getImageUrlFromStr(String text) {
        if(text.length() >= 6)
            return text.substring(1, text.length() - 1);
        else
            return text;
    }
}
