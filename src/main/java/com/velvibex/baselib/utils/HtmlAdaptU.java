/*
 * Wraps an HTML fragment in a full UTF-8 page with a device-width, non-zoomable viewport and
 * images scaled to fit. It can optionally force long words to break. Caller CSS is appended after
 * the built-in rules so it can override them.
 */
package com.velvibex.baselib.utils;

/**
 * 把服务器下发的 html 片段包装成完整的网页，供 WebView.loadData 使用
 */
public class HtmlAdaptU {

    public static String adapt(String html, String css) {
        return adapt(html, css, false);
    }

    /**
     * @param html        html 片段
     * @param css         额外的样式，可为 null
     * @param isWordBreak 是否强制长单词、长链接换行
     */
    public static String adapt(String html, String css, boolean isWordBreak) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\">")
                .append("<style>img{max-width:100%;height:auto;}");
        if (isWordBreak) {
            builder.append("body{word-wrap:break-word;word-break:break-all;}");
        }
        if (css != null) {
            builder.append(css);
        }
        // A null fragment becomes an empty body rather than the text null.
        builder.append("</style></head><body>")
                .append(html == null ? "" : html)
                .append("</body></html>");
        return builder.toString();
    }
}
