/*
 * Collects a six-character code through one EditText whose cursor is hidden and mirrors each typed
 * character into its own TextView box. A TextWatcher refreshes all six boxes after every change.
 * When the text is exactly six characters long, the watcher passes it to the registered
 * OnInputCallback. The keyboard and clear methods act on that same EditText, so clearing also
 * empties the boxes through the watcher.
 */
package com.velvibex.baselib.view.verifycode;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvibex.baselib.R;
import com.velvibex.baselib.utils.SoftKeyboardU;

public class VerifyCodeView extends RelativeLayout {
    /**
     * Size of tvToShowArr and the length that triggers onDone; initViews fills exactly six slots
     * by id, so a change here needs matching views in the layout.
     */
    private static final int MAX = 6;

    private TextView[] tvToShowArr;
    private EditText edtInput;

    private OnInputCallback onInputCallback;


    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.mts_base_verify_code_view, this);

        tvToShowArr = new TextView[MAX];
        tvToShowArr[0] = (TextView) findViewById(R.id.tv_mts_verify_code_show_0);
        tvToShowArr[1] = (TextView) findViewById(R.id.tv_mts_verify_code_show_1);
        tvToShowArr[2] = (TextView) findViewById(R.id.tv_mts_verify_code_show_2);
        tvToShowArr[3] = (TextView) findViewById(R.id.tv_mts_verify_code_show_3);
        tvToShowArr[4] = (TextView) findViewById(R.id.tv_mts_verify_code_show_4);
        tvToShowArr[5] = (TextView) findViewById(R.id.tv_mts_verify_code_show_5);

        edtInput = (EditText) findViewById(R.id.edt_mts_verify_code_input);
        // Only the cursor is hidden; the boxes show what was typed.
        edtInput.setCursorVisible(false);// 为了隐藏 EditText 中的光标

        setEditTextListener();
    }

    private void setEditTextListener() {
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole current text rather than the changed range, so every box is
                // rewritten on each edit.
                String strInput = edtInput.getText().toString();
                for (int i = 0; i < MAX; i++) {
                    // Example: text "4821" fills boxes 0 to 3 and clears boxes 4 and 5; deleting a
                    // character clears the box it occupied.
                    if (i < strInput.length()) {
                        tvToShowArr[i].setText(String.valueOf(strInput.charAt(i)));
                    } else {
                        tvToShowArr[i].setText("");
                    }
                }

                // Fires each time the length becomes exactly six, so text longer than six shows
                // only its first six characters and never calls onDone, while clearing and
                // retyping six characters calls it again.
                if (null != onInputCallback && strInput.length() == MAX) {
                    onInputCallback.onDone(strInput);
                }
            }
        });
    }

    /**
     * Replaces any earlier callback; passing null stops completion reports.
     */
    public void setInputCompleteListener(OnInputCallback callback) {
        this.onInputCallback = callback;
    }

    public void showKeyboard() {
        if (edtInput == null) {
            return;
        }

        SoftKeyboardU.showSoftKeyboardByEdt(edtInput);
    }

    public void hideKeyboard() {
        if (edtInput == null) {
            return;
        }

        SoftKeyboardU.hideSoftKeyboardByEdt(edtInput);
    }

    public void clearInput() {
        if (edtInput == null) {
            return;
        }
        // Setting empty text triggers the watcher, which empties all six boxes.
        edtInput.setText("");
    }

    public interface OnInputCallback {
        void onDone(String code);
    }
}
