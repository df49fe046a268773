/*
 * Mutable static Huawei app, pay and key settings shared process-wide; tests overwrite the pay RSA
 * keys directly.
 */
package com.plugin.Channel;

// 华为SDK配置参数, 由 HuaWeiSDK.init(...) 写入
public class GlobalParam {
    public static String APP_ID;
    public static String PAY_ID;
    public static String GAME_PRIVATE_KEY;
    public static String GAME_PUBLIC_KEY;
    public static String PAY_RSA_PRIVATE;
    public static String PAY_RSA_PUBLIC;
    public static int PAY_ORI;
}
