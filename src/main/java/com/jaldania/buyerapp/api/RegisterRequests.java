package com.jaldania.buyerapp.api;

import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.RequestHelper;
import com.jaldania.buyerapp.util.ResultCallback;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 注册、图形验证码、短信验证码请求
 */
public class RegisterRequests {

    /** 获取图形验证码图片 */
    public void getCaptcha(Callback.CommonCallback<byte[]> callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "captcha");
        RequestHelper.get3(params, "captcha", callback);
    }

    /**
     * 获取短信验证码
     *
     * @param type    "0" 新手机号(注册、换绑)，"1" 已注册的手机号
     * @param phone   手机号
     * @param appName 应用名称
     * @param captcha 图形验证码
     */
    public void getSmsCode(String type, String phone, String appName, String captcha, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "sms");
        params.addBodyParameter("type", type);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("appName", appName);
        params.addBodyParameter("captcha", captcha);
        RequestHelper.post3(params, "sms" + phone, callback);
    }

    /** 注册，结果以ACTION_REGIST_SUBMIT广播 */
    public void register(String inviter, String phone, String password, String smsCode, String deviceKey) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "register");
        params.addBodyParameter("inviter", inviter);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("smsCode", smsCode);
        params.addBodyParameter("deviceKey", deviceKey);
        RequestHelper.postAndBroadcast(params, "register" + phone, "ACTION_REGIST_SUBMIT");
    }
}
