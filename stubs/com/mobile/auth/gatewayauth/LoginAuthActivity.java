// Stand-in for the Aliyun phone-number-auth SDK's auth page, com.mobile.auth.gatewayauth.LoginAuthActivity
// (the SDK ships only as AARs from the Aliyun console, no registry serves it).
// Shown by PhoneNumberAuthHelper.getLoginToken on a device with a SIM: the masked number, the slogan, the privacy
// checkbox and the login button (ids of the framework: text1, text2, checkbox, button1), plus the app's custom
// layouts registered with AuthRegisterXmlConfig. Login with the box ticked hands the token over; the back key
// cancels (700000).
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginAuthActivity extends Activity {
    private PhoneNumberAuthHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = PhoneNumberAuthHelper.current();
        String phone = PhoneNumberAuthHelper.simPhone();
        if (helper == null || phone == null) {
            finish();
            return;
        }
        AuthUIConfig config = helper.uiConfig != null ? helper.uiConfig : new AuthUIConfig.Builder().create();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView number = new TextView(this);
        number.setId(android.R.id.text1);
        number.setText(phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        root.addView(number);

        TextView slogan = new TextView(this);
        slogan.setId(android.R.id.text2);
        slogan.setText(config.slogan);
        root.addView(slogan);

        final CheckBox privacy = new CheckBox(this);
        privacy.setId(android.R.id.checkbox);
        String[] and = config.connectTexts.length >= 2 ? config.connectTexts : new String[]{"", ""};
        privacy.setText(config.privacyBefore + config.prefix + "中国移动认证服务条款" + config.suffix + and[0] + config.prefix
                + config.privacyOne[0] + config.suffix + and[1] + config.prefix + config.privacyTwo[0] + config.suffix);
        privacy.setOnCheckedChangeListener((v, checked) -> helper.click("700003", this, checked));
        root.addView(privacy);

        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText(config.logBtnText);
        login.setOnClickListener(v -> {
            helper.click("700002", this, privacy.isChecked());
            if (privacy.isChecked()) {
                helper.loginPressed();
            }
        });
        root.addView(login);

        for (AuthRegisterXmlConfig xml : helper.xmlConfigs) {
            View custom = LayoutInflater.from(this).inflate(xml.layoutId, root, false);
            root.addView(custom);
            if (xml.delegate != null) {
                xml.delegate.setRootView(custom);
                xml.delegate.onViewCreated(custom);
            }
        }
        setContentView(root);
        helper.pageShown(this);
    }

    @Override
    public void onBackPressed() {
        helper.click("700000", this, false);
        helper.pageCancelled();
        super.onBackPressed();
    }
}
