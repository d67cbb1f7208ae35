package com.jaldania.buyerapp.api;

import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.RequestHelper;
import com.jaldania.buyerapp.util.ResultCallback;

import org.xutils.http.RequestParams;

/**
 * 修改密码、手机号、绑定资料及更新评级的请求
 */
public class AccountModifyRequests {

    /** 修改银行卡，结果以ACTION_MODIFY_BINDING_INFO广播 */
    public void modifyBankCard(String bankNumber, String bankName, String province, String city, String bankFullName) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "binding/bank/modify");
        params.addBodyParameter("bankNumber", bankNumber);
        params.addBodyParameter("bankName", bankName);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("bankFullName", bankFullName);
        RequestHelper.postAndBroadcast(params, "bankmodify" + AppUtils.getUserId(), "ACTION_MODIFY_BINDING_INFO");
    }

    /** 修改密码，结果以ACTION_MODIFY_PASSWORD广播 */
    public void modifyPassword(String phone, String oldPassword, String newPassword) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "password/modify");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("oldPassword", oldPassword);
        params.addBodyParameter("newPassword", newPassword);
        RequestHelper.postAndBroadcast(params, "pwdmodify" + phone, "ACTION_MODIFY_PASSWORD");
    }

    /** 更换手机号 */
    public void modifyPhone(String newPhone, String smsCode, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "phone/modify");
        params.addBodyParameter("phone", newPhone);
        params.addBodyParameter("smsCode", smsCode);
        RequestHelper.post3(params, "phonemodify" + newPhone, callback);
    }

    /** 修改淘宝收货人资料，结果以ACTION_MODIFY_BINDING_INFO广播 */
    public void modifyTaoBaoAccount(String receiverName, String receiverAddress, String receiverPhone,
                                    String province, String city, String county) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "binding/taobao/modify");
        params.addBodyParameter("receiverName", receiverName);
        params.addBodyParameter("receiverAddress", receiverAddress);
        params.addBodyParameter("receiverPhone", receiverPhone);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("county", county);
        RequestHelper.postAndBroadcast(params, "tbmodify" + AppUtils.getUserId(), "ACTION_MODIFY_BINDING_INFO");
    }

    /** 重置密码，结果以ACTION_RESET_PASSWORD广播 */
    public void resetPassword(String phone, String password, String smsCode) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "password/reset");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("smsCode", smsCode);
        RequestHelper.postAndBroadcast(params, "pwdreset" + phone, "ACTION_RESET_PASSWORD");
    }

    /** 修改QQ */
    public void updateQq(String qq, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "binding/qq/modify");
        params.addBodyParameter("qq", qq);
        RequestHelper.post3(params, "qqmodify" + AppUtils.getUserId(), callback);
    }

    /**
     * 更新淘宝评级资料，返回的data为今日可接单数
     */
    public void updateRatingInfo(String taoqiValue, String honestLevel, String totalRatings, String deletedRatings,
                                 int violationCount, String receiveForCount, String sendForCount,
                                 int ongoingViolationCount, String creditValue, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "rating");
        params.addBodyParameter("taoqiValue", taoqiValue);
        params.addBodyParameter("honestLevel", honestLevel);
        params.addBodyParameter("totalRatings", totalRatings);
        params.addBodyParameter("deletedRatings", deletedRatings);
        params.addBodyParameter("violationCount", violationCount + "");
        params.addBodyParameter("receiveForCount", receiveForCount);
        params.addBodyParameter("sendForCount", sendForCount);
        params.addBodyParameter("ongoingViolationCount", ongoingViolationCount + "");
        params.addBodyParameter("creditValue", creditValue);
        RequestHelper.post3(params, "rating" + AppUtils.getUserId(), callback);
    }

    /** 验证当前手机号收到的短信验证码 */
    public void validateCurrentPhone(String smsCode, String phone, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "phone/validate");
        params.addBodyParameter("smsCode", smsCode);
        params.addBodyParameter("phone", phone);
        RequestHelper.post3(params, "phonevalidate" + phone, callback);
    }
}
