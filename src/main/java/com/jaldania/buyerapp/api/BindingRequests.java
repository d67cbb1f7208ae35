package com.jaldania.buyerapp.api;

import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.RequestHelper;
import com.jaldania.buyerapp.util.ResultCallback;

import org.xutils.http.RequestParams;

/**
 * 绑定身份证、银行卡、微信、QQ、淘宝的请求，除身份证外结果以ACTION_SAVE_BINDING_INFO广播
 */
public class BindingRequests {

    /** 绑定银行卡 */
    public void addBankCard(String holderName, String bankNumber, String bankName, String province,
                            String city, String bankFullName) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "binding/bank");
        params.addBodyParameter("holderName", holderName);
        params.addBodyParameter("bankNumber", bankNumber);
        params.addBodyParameter("bankName", bankName);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("bankFullName", bankFullName);
        RequestHelper.postAndBroadcast(params, "bank" + AppUtils.getUserId(), "ACTION_SAVE_BINDING_INFO");
    }

    /**
     * 绑定身份证
     *
     * @param photoKey 已上传的身份证正面照的key
     */
    public void addIdentityCard(String idNumber, String realName, String photoKey, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "binding/idcard");
        params.addBodyParameter("idNumber", idNumber);
        params.addBodyParameter("realName", realName);
        params.addBodyParameter("photoKey", photoKey);
        RequestHelper.post3(params, "idcard" + AppUtils.getUserId(), callback);
    }

    /** 绑定QQ */
    public void addQq(String qq) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "binding/qq");
        params.addBodyParameter("qq", qq);
        RequestHelper.postAndBroadcast(params, "qq" + AppUtils.getUserId(), "ACTION_SAVE_BINDING_INFO");
    }

    /** 绑定淘宝账号及收货人资料 */
    public void addTaoBaoAccount(String wangwangId, String receiverName, String receiverAddress, String receiverPhone,
                                 String province, String city, String county, String gender, String age,
                                 String huabei, String taobaoWhether, String vipLevel) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "binding/taobao");
        params.addBodyParameter("wangwangId", wangwangId);
        params.addBodyParameter("receiverName", receiverName);
        params.addBodyParameter("receiverAddress", receiverAddress);
        params.addBodyParameter("receiverPhone", receiverPhone);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("county", county);
        params.addBodyParameter("gender", gender);
        params.addBodyParameter("age", age);
        params.addBodyParameter("huabei", huabei);
        params.addBodyParameter("taobaoWhether", taobaoWhether);
        params.addBodyParameter("vipLevel", vipLevel);
        RequestHelper.postAndBroadcast(params, "taobao" + AppUtils.getUserId(), "ACTION_SAVE_BINDING_INFO");
    }

    /** 绑定微信收款账号 */
    public void addWeChat(String payee, String account) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "binding/wechat");
        params.addBodyParameter("payee", payee);
        params.addBodyParameter("account", account);
        RequestHelper.postAndBroadcast(params, "wechat" + AppUtils.getUserId(), "ACTION_SAVE_BINDING_INFO");
    }
}
