/*
 * Updates the shared TApplication.currentUser from the first element of a JSON array string
 * instead of returning a result. Fields are assigned one after another, and any exception, such as
 * a non-numeric amount, stops the rest. Fields assigned earlier keep their new values, while later
 * ones keep their old ones. Input without any bracket is ignored, as is an array whose first
 * element cannot be read.
 */
package com.jaldania.buyerapp.parser;

import android.text.TextUtils;

import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.util.SafeJsonObject;

import org.json.JSONArray;

/**
 * 用户信息Parser
 */
public class UserInfoParser {
    /**
     * 解析获取用户信息
     *
     * @param jsonStr 返回的字符串
     */
    public static void parseUserInfo(String jsonStr) {
        try {
            // Only strings containing "[" or "]" go on to JSON parsing. A null jsonStr throws here
            // and the exception is swallowed below.
            if (!(jsonStr.contains("[") || jsonStr.contains("]"))) {
                return;
            }

            JSONArray dataArray = new JSONArray(jsonStr);
            SafeJsonObject dataObject = SafeJsonObject.fromJsonArray(dataArray, 0);
            if (dataObject == null) {
                return;
            }
            // Every write goes to the shared currentUser object, so any code that reads it after
            // this call sees these values.
            TApplication.currentUser.setUser_Level(dataObject.getString("YHDJ"));//等级
            TApplication.currentUser.setUser_QQ(dataObject.getString("QQ"));
            TApplication.currentUser.setWangwang_ID(dataObject.getString("WWID"));
            // An empty total becomes "0.0" before parsing, so "" gives 0.0f and "128.50" gives
            // 128.5f. Text that is not a number throws NumberFormatException and halts the update
            // at this field.
            TApplication.currentUser.setBenjinleiji(Float.parseFloat(TextUtils.isEmpty(dataObject.getString("ZHBJLJ")) ? "0.0" : dataObject.getString("ZHBJLJ")));
            TApplication.currentUser.setBenjinyue(Float.parseFloat(TextUtils.isEmpty(dataObject.getString("ZHBJYE")) ? "0.0" : dataObject.getString("ZHBJYE")));
            TApplication.currentUser.setYongjinleiji(Float.parseFloat(TextUtils.isEmpty(dataObject.getString("ZHYJLJ")) ? "0.0" : dataObject.getString("ZHYJLJ")));
            TApplication.currentUser.setYongjinjine(Float.parseFloat(TextUtils.isEmpty(dataObject.getString("ZHYJYE")) ? "0.0" : dataObject.getString("ZHYJYE")));
            // The same empty-to-zero rule applies to both daily income values.
            TApplication.currentUser.setToday_spread_income(Float.parseFloat(TextUtils.isEmpty(dataObject.getString("ZHJRTG")) ? "0.0" : dataObject.getString("ZHJRTG")));
            TApplication.currentUser.setToday_task_income(Float.parseFloat(TextUtils.isEmpty(dataObject.getString("ZHJRRW")) ? "0.0" : dataObject.getString("ZHJRRW")));
            TApplication.currentUser.setID_Card_Name(dataObject.getString("SFZXM"));//身份证真实姓名
            TApplication.currentUser.setID_Card_Number(dataObject.getString("SFZBH"));//身份证号码
            TApplication.currentUser.setAlipay_Name(dataObject.getString("ZFBXM"));//支付宝姓名
            TApplication.currentUser.setAlipay_Account_No(dataObject.getString("ZFBBH"));//支付宝账号
            TApplication.currentUser.setBank_Name(dataObject.getString("YHMC"));//银行名称
            TApplication.currentUser.setBank_Province(dataObject.getString("YHSF"));//开户银行地址_省
            TApplication.currentUser.setBank_City(dataObject.getString("YHCS"));//开户银行地址市
            TApplication.currentUser.setBank_Full_Name(dataObject.getString("YHZHMC"));//开户银行地址 支行
            TApplication.currentUser.setBank_User_Name(dataObject.getString("YHKHXM"));//用户开户姓名
            TApplication.currentUser.setBank_Account_No(dataObject.getString("YHZH"));//银行账号
            TApplication.currentUser.setReceiver_Name(dataObject.getString("SJRXM"));//收件人姓名
            TApplication.currentUser.setReceiver_Phonenumber(dataObject.getString("SJRSJH"));//收件人手机号
            TApplication.currentUser.setReceiver_Address(dataObject.getString("SJRDZ"));//收件人地址
            TApplication.currentUser.setReceiver_Province(dataObject.getString("SJRSF"));//收件人地址_省
            TApplication.currentUser.setReceiver_City(dataObject.getString("SJRDS"));//收件人地址_市
            TApplication.currentUser.setReceiver_Country(dataObject.getString("SJRQX"));//收件人地址_区
            // Gender is trimmed and only overwritten when present, so an empty value keeps the
            // previous gender.
            if (!TextUtils.isEmpty(dataObject.getString("SJRXB"))) {
                TApplication.currentUser.setReceiver_Gender(dataObject.getString("SJRXB").trim());//收件人性别
            }
            TApplication.currentUser.setReceiver_Age(dataObject.getString("SJRNL"));//收件人年龄
            // Likewise, an empty value keeps the previous setting instead of clearing it.
            if (!TextUtils.isEmpty(dataObject.getString("SFHB"))) {
                TApplication.currentUser.setHuabei_whether(dataObject.getString("SFHB"));//是否支持花呗
            }
            // An empty state becomes -1. A non-integer such as "1.0" throws and leaves all
            // remaining fields unchanged.
            TApplication.currentUser.setAccount_State(Integer.parseInt(TextUtils.isEmpty(dataObject.getString("ZTBJ")) ? "-1" : dataObject.getString("ZTBJ")));//状态标记
            // An empty title is replaced with the fallback text, so the notice field is never
            // empty after this line.
            TApplication.currentUser.setNotice_last(TextUtils.isEmpty(dataObject.getString("GGBT")) ? "暂无公告" : dataObject.getString("GGBT"));//最近一条公告标题
            TApplication.currentUser.setRemark(dataObject.getString("BZ"));//备注
            TApplication.currentUser.setTasks_Allow(dataObject.getString("MTRWDS"));//每日允许单数
            TApplication.currentUser.setScan_Allow(dataObject.getString("MTLLDS"));//每日允许流量

        } catch (Exception e) {
            // Errors are only logged, and the caller gets no signal that the update was partial.
            e.printStackTrace();
        }


    }
}
