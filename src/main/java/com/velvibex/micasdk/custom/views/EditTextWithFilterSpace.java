/*
 * An EditText that strips every whitespace character from typed or pasted text. A filter placed
 * ahead of those the layout already set does the stripping.
 */
package com.velvibex.micasdk.custom.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 过滤空白字符的输入框(手机号输入)
 */
public class EditTextWithFilterSpace extends EditText {

    public EditTextWithFilterSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 空白过滤放在最前, 保留布局里的其它过滤(如 maxLength)
        InputFilter[] oldFilters = getFilters();
        InputFilter[] filters = new InputFilter[oldFilters.length + 1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String input = source.subSequence(start, end).toString();
                // Example: pasting "12 34" yields "1234". When nothing was removed, returning null
                // tells Android to accept the source unchanged, keeping its spans.
                String noSpace = input.replaceAll("\\s", "");
                return noSpace.length() == input.length() ? null : noSpace;
            }
        };
        // Existing filters shift one slot right. Android feeds each filter the previous one's
        // result, so a length limit counts the text after whitespace is removed.
        System.arraycopy(oldFilters, 0, filters, 1, oldFilters.length);
        setFilters(filters);
    }
}
