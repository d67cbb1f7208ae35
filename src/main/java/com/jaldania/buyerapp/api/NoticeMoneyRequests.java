package com.jaldania.buyerapp.api;

import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.RequestHelper;
import com.jaldania.buyerapp.util.ResultCallback;

import org.xutils.http.RequestParams;

/**
 * 公告、资金明细、提现、投诉建议、客服微信的请求
 */
public class NoticeMoneyRequests {

    /**
     * 投诉与建议
     *
     * @param images 图片地址，逗号分隔
     */
    public void complaint(String content, String images, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "complaint");
        params.addBodyParameter("content", content);
        params.addBodyParameter("images", images);
        RequestHelper.post3(params, "complaint" + AppUtils.getUserId(), callback);
    }

    /** 公告列表，结果以ACTION_GET_NOTICE广播 */
    public void getBuyerNotice() {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "notice/list");
        RequestHelper.getAndBroadcast(params, "notice" + AppUtils.getUserId(), "ACTION_GET_NOTICE");
    }

    /**
     * 资金明细(每页10条)，结果以ACTION_GET_MONEY_DETAIL广播
     *
     * @param type "0" 佣金，"1" 本金
     */
    public void getMoneyDetail(int page, String type) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "money/list");
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("type", type);
        RequestHelper.getAndBroadcast(params, "money" + AppUtils.getUserId(), "ACTION_GET_MONEY_DETAIL");
    }

    /** 一条公告的内容 */
    public void getNoticeInfo(String id, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "notice/info");
        params.addQueryStringParameter("id", id);
        RequestHelper.get2(params, "noticeinfo" + id, callback);
    }

    /** 平台微信客服 */
    public static void getWeChat(ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "service/wechat");
        RequestHelper.get2(params, "wechat", callback);
    }

    /**
     * 提现或领取奖励，结果以ACTION_MONEY_PROCESS广播
     *
     * @param type "0" 本金提现，"3" 佣金提现，"9" 领取绑定奖励
     */
    public void moneyProcess(String amount, String type) {
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "money/process");
        params.addBodyParameter("amount", amount);
        params.addBodyParameter("type", type);
        RequestHelper.postAndBroadcast(params, "moneyprocess" + AppUtils.getUserId(), "ACTION_MONEY_PROCESS");
    }
}
