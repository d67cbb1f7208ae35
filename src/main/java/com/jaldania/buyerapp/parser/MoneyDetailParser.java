/*
 * Converts a JSON array of balance-detail rows into MoneyDetailEntity objects, one per element, in
 * array order. The type argument decides which pair of amount columns is read: "commission"
 * selects the commission amount and balance columns, and any other value, null included, selects
 * the principal ones. Wording in the purpose and content fields is rewritten before it is stored.
 * An empty body or "[]" gives an empty list, and a failure part-way returns the rows parsed so
 * far.
 */
package com.jaldania.buyerapp.parser;

import android.text.TextUtils;

import com.jaldania.buyerapp.entity.MoneyDetailEntity;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.SafeJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 余额明细查询Parser
 */
public class MoneyDetailParser {
    /**
     * 获取余额明细信息
     *
     * @param jsonStr body
     * @param type    余额明细的类型("commission":佣金;  其他:本金)
     * @return list
     */
    public static List<MoneyDetailEntity> parseMoneyDetails(String jsonStr, String type) {
        // The raw body is logged before any checks, so empty responses are logged too.
        LogUtil.logInfo("MoneyDetailEntity", jsonStr);
        List<MoneyDetailEntity> listDetails = new ArrayList<MoneyDetailEntity>();
        if (TextUtils.isEmpty(jsonStr) || "[]".equals(jsonStr)) {
            return listDetails;
        }

        try {
            JSONArray moneyArray = new JSONArray(jsonStr);

            SafeJsonObject obj;
            MoneyDetailEntity moneyEntity;
            for (int i = 0; i < moneyArray.length(); i++) {

                moneyEntity = new MoneyDetailEntity();
                obj = SafeJsonObject.fromJsonArray(moneyArray, i);
                // An unreadable element ends parsing, and all later rows are dropped.
                if (obj == null) {
                    return listDetails;
                }
                moneyEntity.setNumber(obj.getString("LSH"));//流水号
                // For example, type "commission" stores YJJE, while type "principal" stores BJJE.
                moneyEntity.setCurrentmoney("commission".equals(type) ? obj.getString("YJJE") : obj.getString("BJJE"));//本次交易金额
                moneyEntity.setHappentime(obj.getString("FSSJ"));//发生时间
                moneyEntity.setState(obj.getString("ZTBJ"));//状态标记
                String useType = obj.getString("ZJYT");//资金用途
                // Every occurrence is replaced, so "佣金提现" is stored as "奖励提现".
                if(!TextUtils.isEmpty(useType) && useType.contains("佣金")){
                    useType = useType.replace("佣金","奖励");
                }
                moneyEntity.setUseType(useType);//用途
                moneyEntity.setRemark(obj.getString("BZ"));//备注
                String contentType = obj.getString("NR");//内容
                //买手改成用户
                if(!TextUtils.isEmpty(contentType) && contentType.contains("买手")){
                    contentType = contentType.replace("买手","用户");
                }
                //佣金改成奖励
                if(!TextUtils.isEmpty(contentType) && contentType.contains("佣金")){
                    contentType = contentType.replace("佣金","奖励");
                }
                moneyEntity.setContent(contentType);//内容
                // Uses the same type test as the amount above, so the balance and the amount
                // always come from the same account.
                moneyEntity.setMoneyleft("commission".equals(type) ? obj.getString("YJZHYE") : obj.getString("BJZHYE"));//账户余额
                listDetails.add(moneyEntity);
            }

            return listDetails;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listDetails;
    }
}
