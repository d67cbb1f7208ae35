/*
 * Builds xUtils RequestParams for the task and order endpoints under AppConfig.stalkApiUrl and
 * passes each to a RequestHelper call, together with a tag made of the endpoint name plus an id or
 * type. The methods share no state and can be called in any order. Each method hands over one of
 * three things: a broadcast action name, the orderCheckCallback wrapper, or, in checkKeyWord, the
 * caller's own ResultCallback. orderCheckCallback is used where the server can refuse because the
 * buyer still has an open order; it turns that refusal into a "hasorder" broadcast in place of the
 * requested action.
 */
package com.jaldania.buyerapp.api;

import android.content.Intent;

import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.RequestHelper;
import com.jaldania.buyerapp.util.ResultCallback;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 任务、订单请求，结果多以广播返回（"data" 100 成功并带 "value"，200 失败）
 */
public class TaskOrderRequests {

    /** 服务器拒绝：买手还有待操作的订单 */
    private static final String CODE_HAS_ORDER = "1201";

    /** 获取各类任务剩余数量，结果以ACTION_GET_TASK_NUMBER广播 */
    public void getTaskNum() {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "taskNum");
        // Uses the order-check wrapper, so a "1201" code from this endpoint arrives as "hasorder"
        // and not as ACTION_GET_TASK_NUMBER.
        RequestHelper.get2(params, "taskNum", orderCheckCallback("ACTION_GET_TASK_NUMBER"));
    }

    /**
     * 获取可接任务列表，结果以ACTION_GET_NEW_TASK广播
     *
     * @param page     页码，每页10条
     * @param taskType 任务类型
     * @param sortType 排序类型
     */
    public void getTaskList(int page, String taskType, String sortType) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "taskList");
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("taskType", taskType);
        params.addBodyParameter("sortType", sortType);
        // The tag appends taskType, so a taskType of "2" gives "taskList2"; unlike getOrderList,
        // page arrives as an int and is turned into a string here.
        RequestHelper.get2(params, "taskList" + taskType, orderCheckCallback("ACTION_GET_NEW_TASK"));
    }

    /**
     * 获取任务详细信息，结果以ACTION_GET_TASK_INFO广播
     *
     * @param taskId      任务编号
     * @param keyWordType 关键词分布
     * @param taskType    任务类型
     */
    public void getTaskInfo(String taskId, String keyWordType, String taskType) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "taskInfo");
        params.addBodyParameter("taskId", taskId);
        params.addBodyParameter("keyWordType", keyWordType);
        params.addBodyParameter("taskType", taskType);
        // Unlike the order-check methods, this passes only an action name, so no "hasorder"
        // rewrite applies to the task detail result.
        RequestHelper.getAndBroadcast(params, "taskInfo" + taskId, "ACTION_GET_TASK_INFO");
    }

    /** 接单，结果以ACTION_TAKE_ORDER_SUBMIT广播，data为新订单编号；有待操作订单时广播hasorder */
    public void acceptOrder(String taskId, String keyWordType, String taskType) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "acceptOrder");
        params.addBodyParameter("taskId", taskId);
        params.addBodyParameter("keyWordType", keyWordType);
        params.addBodyParameter("taskType", taskType);
        // With a "1201" code the receiver gets "hasorder" carrying the raw JSON in "value", not
        // ACTION_TAKE_ORDER_SUBMIT with the new order number.
        RequestHelper.post3(params, "acceptOrder" + taskId, orderCheckCallback("ACTION_TAKE_ORDER_SUBMIT"));
    }

    /** 获取订单详情，结果以ACTION_GET_ORDER_INFO广播 */
    public void getOrder(String orderId) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "order");
        params.addBodyParameter("orderId", orderId);
        RequestHelper.getAndBroadcast(params, "order" + orderId, "ACTION_GET_ORDER_INFO");
    }

    /**
     * 获取我的订单列表，结果以ACTION_GET_ORDER_LIST广播
     *
     * @param page  页码，每页10条
     * @param state 订单状态，"11"为全部
     */
    public void getOrderList(String page, String state) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "orderList");
        params.addBodyParameter("page", page);
        params.addBodyParameter("state", state);
        // The tag is built from the state filter only, so pages of the same state share one tag,
        // e.g. "orderList11" for all orders.
        RequestHelper.getAndBroadcast(params, "orderList" + state, "ACTION_GET_ORDER_LIST");
    }

    /** 取消订单，结果以ACTION_CANCLE_ORDER广播 */
    public void cancelOrder(String orderId, String reason) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "cancelOrder");
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("reason", reason);
        RequestHelper.postAndBroadcast(params, "cancelOrder" + orderId, "ACTION_CANCLE_ORDER");
    }

    /**
     * 上传订单截图（Base64），结果以ACTION_SUBMIT_IMAGE_ONLY广播，"result"为"组-序号"，失败为"0-0"
     */
    public void uploadImage(String orderId, String group, String number, String image) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "uploadImage");
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("group", group);
        params.addBodyParameter("number", number);
        params.addBodyParameter("image", image);
        // The tag uses orderId alone, so uploads of different group and number values for one
        // order share the tag "uploadImage" + orderId.
        RequestHelper.postAndBroadcast(params, "uploadImage" + orderId, "ACTION_SUBMIT_IMAGE_ONLY");
    }

    /**
     * 提交订单操作结果，结果以ACTION_SUBMIT_ORDER广播
     *
     * @param payMoney  实际支付金额，无付款时为"0"
     * @param tbOrderNo 淘宝订单号，无付款时为空
     */
    public void commitOrder(String orderId, String taskType, String payMoney, String tbOrderNo) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "commitOrder");
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("taskType", taskType);
        params.addBodyParameter("payMoney", payMoney);
        params.addBodyParameter("tbOrderNo", tbOrderNo);
        // commitOrder, commitMarkTask and commitKeyWordTaskOrder all report under
        // ACTION_SUBMIT_ORDER, so a receiver cannot tell from the action which submit finished.
        RequestHelper.postAndBroadcast(params, "commitOrder" + orderId, "ACTION_SUBMIT_ORDER");
    }

    /**
     * 提交快速打标任务，结果以ACTION_SUBMIT_ORDER广播
     *
     * @param taskMode "1"打标步骤，"2"下单步骤，空为评价
     */
    public void commitMarkTask(String orderId, String hbFiles, String hbTkl1, String hbTkl2, String hbTkl3, String markPic,
                               String jpFiles1, String jpFiles2, String jpFiles3, String jpTkls, String keyWord, String commentPic,
                               String tbOrderNo, String payMoney, String payPic, String reputation, String taskMode, String ifFavorite) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "commitMarkTask");
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("hbFiles", hbFiles);
        params.addBodyParameter("hbTkl1", hbTkl1);
        params.addBodyParameter("hbTkl2", hbTkl2);
        params.addBodyParameter("hbTkl3", hbTkl3);
        params.addBodyParameter("markPic", markPic);
        params.addBodyParameter("jpFiles1", jpFiles1);
        params.addBodyParameter("jpFiles2", jpFiles2);
        params.addBodyParameter("jpFiles3", jpFiles3);
        params.addBodyParameter("jpTkls", jpTkls);
        params.addBodyParameter("keyWord", keyWord);
        params.addBodyParameter("commentPic", commentPic);
        params.addBodyParameter("tbOrderNo", tbOrderNo);
        params.addBodyParameter("payMoney", payMoney);
        params.addBodyParameter("payPic", payPic);
        params.addBodyParameter("reputation", reputation);
        params.addBodyParameter("taskMode", taskMode);
        params.addBodyParameter("ifFavorite", ifFavorite);
        // All eighteen values are sent exactly as given; the mode in taskMode picks which of them
        // the step uses.
        RequestHelper.postAndBroadcast(params, "commitMarkTask" + orderId, "ACTION_SUBMIT_ORDER");
    }

    /** 提交无截图关键词任务（或其评价），结果以ACTION_SUBMIT_ORDER广播 */
    public void commitKeyWordTaskOrder(String orderId, String payMoney, String tbOrderNo, String tkl1, String tkl2,
                                       String keyWord, String reputation, String dpTkl1, String dpTkl2, String ifFavorite) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "commitKeyWordTaskOrder");
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("payMoney", payMoney);
        params.addBodyParameter("tbOrderNo", tbOrderNo);
        params.addBodyParameter("tkl1", tkl1);
        params.addBodyParameter("tkl2", tkl2);
        params.addBodyParameter("keyWord", keyWord);
        params.addBodyParameter("reputation", reputation);
        params.addBodyParameter("dpTkl1", dpTkl1);
        params.addBodyParameter("dpTkl2", dpTkl2);
        params.addBodyParameter("ifFavorite", ifFavorite);
        RequestHelper.postAndBroadcast(params, "commitKeyWordTaskOrder" + orderId, "ACTION_SUBMIT_ORDER");
    }

    /** 核对目标商品问题的答案 */
    public void checkKeyWord(String answer, String taskId, ResultCallback callback) {
        RequestParams params = new RequestParams(AppConfig.stalkApiUrl + "checkKeyWord");
        params.addBodyParameter("answer", answer);
        params.addBodyParameter("taskId", taskId);
        // The result goes straight to the caller's callback; nothing is broadcast for this
        // request.
        RequestHelper.post3(params, "checkKeyWord" + taskId, callback);
    }

    /**
     * 以action广播结果；服务器因待操作订单拒绝时改为广播hasorder，
     * 请求失败时在200之后再广播AppConfig.stopRefreshAction收起刷新
     */
    private static ResultCallback orderCheckCallback(final String action) {
        // Worked case: a result of {"code":"1201",...} sends action "hasorder" with data 100 and
        // the whole JSON in "value". optString returns "" when "code" is absent, so a missing code
        // keeps the requested action. Data is 100 for every result that reaches onResult, so
        // receivers must read the server outcome from "value".
        return new ResultCallback() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent(action);
                // If the result is not valid JSON, the exception is printed and the original
                // action is kept.
                try {
                    if (CODE_HAS_ORDER.equals(new JSONObject(result).optString("code"))) {
                        intent = new Intent("hasorder");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setPackage limits delivery of the success broadcast to receivers inside this
                // app's package.
                intent.setPackage(TApplication.instance.getPackageName());
                intent.putExtra("data", 100);
                intent.putExtra("value", result);
                TApplication.instance.sendBroadcast(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Intent intent = new Intent(action);
                intent.putExtra("data", 200);
                TApplication.instance.sendBroadcast(intent);
                // Sent after the 200 broadcast, so list screens can fold their refresh header once
                // the failure has been reported.
                TApplication.instance.sendBroadcast(new Intent(AppConfig.stopRefreshAction));
            }
        };
    }
}
