package com.jaldania.buyerapp.api;

import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.RequestHelper;
import com.jaldania.buyerapp.util.ResultCallback;

import org.xutils.http.RequestParams;

/**
 * 登录、版本检测、用户信息请求
 */
public class LoginRequests {

    /**
     * 登录
     *
     * @param phone     手机号
     * @param password  密码
     * @param deviceKey 设备码
     * @param confirm   确认修改常用设备时不为空
     */
    public static void login(String phone, String password, String deviceKey, String confirm, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "login");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("deviceKey", deviceKey);
        params.addBodyParameter("confirm", confirm);
        RequestHelper.post3(params, "login" + phone, callback);
    }

    /** 检测版本 */
    public static void verifyVersion(String host, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "version");
        params.addQueryStringParameter("host", host);
        RequestHelper.get2(params, "version" + host, callback);
    }

    /** 重新获取用户信息，结果以ACTION_INITDATA广播 */
    public static void getUserInfo() {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "userinfo");
        RequestHelper.getAndBroadcast(params, "userinfo" + AppUtils.getUserId(), "ACTION_INITDATA");
    }
}
