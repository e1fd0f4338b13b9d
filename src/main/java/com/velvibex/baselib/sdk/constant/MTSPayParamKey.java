package com.velvibex.baselib.sdk.constant;

/**
 * 支付参数的键，名字就是游戏传入的 json key
 */
public enum MTSPayParamKey {

    /**
     * 金额，单位分
     */
    AMOUNT,
    /**
     * 商品 id
     */
    PRODUCT_ID,
    /**
     * 商品名
     */
    PRODUCT_NAME,
    /**
     * 虚拟货币数量
     */
    VIRTUAL_QUANTITY,
    /**
     * 广告设备号（可选）
     */
    AD_DEVICE,
}
