/*
 * Holds app-wide constants: server endpoint URLs built from a base URL that the buyerapp.baseUrl
 * system property can override, broadcast action names, and two payment method labels.
 */
package com.jaldania.buyerapp.util;

public class AppConfig {

    public static String baseUrl = System.getProperty("buyerapp.baseUrl", "http://api.buyerapp.example");

    /**
     * Built once when the class loads, so assigning baseUrl later leaves these URLs unchanged.
     */
    public final static String stalkApiUrl = baseUrl + "/v2/stalk/";
    public final static String buyerApiUrl = baseUrl + "/v2/buyer/";

    public final static String qiniuUrl = buyerApiUrl + "qiniu";

    public static String stopRefreshAction = "STOP_REFRESH";
    public static String closeMainWebviewAction = "CLOSE_MAIN_WEBVIEW";

    public static String payMethodLabelOne = "支付宝、网银付款";
    public static String payMethodLabelTwo = "花呗、信用卡付款";
}
