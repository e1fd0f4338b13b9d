/*
 * Relative endpoint paths that callers pass as the method argument. ApiService puts them unescaped
 * into {method}; for example, ACCOUNT_INFO sends the request to account/info under the Retrofit
 * base URL.
 */
package com.velvibex.micasdk.repository.http;

public class ApiMethod {

    public static final String REAL_NAME = "account/realname";

    public static final String ID_TYPES_LIST = "account/id_types_list";
    public static final String ACCOUNT_INFO = "account/info";
    public static final String AUTO_LOGIN = "account/auto_login";

    /**
     * Phone and SMS paths often share an action name, e.g. PHONE_CHANGE_PASSWORD is
     * phone/change_password while SMS_PHONE_CHANGE_PASSWORD is sms/phone_change_password. Choose
     * the constant by its prefix, not only by its suffix.
     */
    public static final String PHONE_SMS_LOGIN = "phone/sms_login";
    public static final String PHONE_REGISTER = "phone/register";
    public static final String PHONE_QUICK_SIM_LOGIN = "phone/click_login";
    public static final String PHONE_LOGIN = "phone/login";
    public static final String PHONE_CHANGE_PASSWORD = "phone/change_password";
    public static final String PHONE_DELETE_VERIFY = "phone/delete_verify";
    public static final String SET_PASSWD = "phone/set_passwd"; // 通用
    public static final String SMS_PHONE_REGISTER_OR_LOGIN = "sms/phone_login"; // 通用
    public static final String SMS_PHONE_CHANGE_PASSWORD = "sms/phone_change_password";
    public static final String SMS_PHONE_DELETE_VERIFY = "sms/phone_delete_verify";
    public static final String SMS_PHONE_REGISTER = "sms/phone_register";

    public static final String EMAIL_CHANGE_PASSWORD = "email/change_password";
    public static final String SEND_DELETE_VERIFY_EMAIL = "email/send_delete_verify_mail";
    public static final String EMAIL_LOGIN = "email/login";

    public static final String DELETE_EMAIL = "delete/mail";
    public static final String DELETE_PHONE_EMAIL = "delete/phone_mail";
    public static final String DELETE_TIME_CHECK = "delete/time_check";
    /**
     * Grouped with the delete/ paths, but this path starts with cancel/.
     */
    public static final String DELETE_CANCEL = "cancel/delete_cancel";

    /**
     * INIT_CONFIG is config while PAY_CONFIGS is configs; this one-letter difference selects a
     * different endpoint, so swapping the two constants targets the wrong path.
     */
    public static final String INIT_CONFIG = "config";
    public static final String GAME_CONTROL = "config/collect_res";

    public static final String SDK_LOG = "sdk_log";
    public static final String PAY_CONFIGS = "configs";

    /**
     * Each payment provider has a create path, a QR create path and a confirm path. The QR order
     * status query uses the shared order/qr_confirm path instead of a provider-specific one.
     */
    public static final String WX_CREATE_ORDER = "weixin/create_order";
    public static final String WX_CREATE_ORDER_BY_QR = "weixin/create_order_qr"; //二维码支付

    public static final String WX_ORDER_CONFIRM = "weixin/order_confirm";
    public static final String REQUEST_QR_ORDER_STATE = "order/qr_confirm"; //二维码支付状态查询


    public static final String ALIPAY_CREATE_ORDER = "alipay/create_order";
    public static final String ALIPAY_CREATE_ORDER_BY_QR = "alipay/create_order_qr"; //二维码支付
    public static final String ALIPAY_ORDER_CONFIRM = "alipay/order_confirm";
}
