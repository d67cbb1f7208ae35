/*
 * Builds the list of the user's item orders from a response body. ResponseParser first decides
 * whether the response counts as a success. Only then is the same body parsed again as a
 * JSONObject, its "data" value read as a JSON array, and each element mapped to an
 * ItemOrderEntity. The method never returns null: on failure it hands back the entries collected
 * up to that point.
 */
package com.jaldania.buyerapp.parser;

import android.content.Context;
import android.text.TextUtils;

import com.jaldania.buyerapp.entity.ItemOrderEntity;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.SafeJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的商品订单Parser
 */
public class ItemOrderParser {
    /**
     * 解析订单信息
     *
     * @param jsonBody body
     * @return list
     */
    public static List<ItemOrderEntity> parseItemOrders(Context context, String jsonBody) {
        List<ItemOrderEntity> listItemOrders = new ArrayList<ItemOrderEntity>();
        String dataStr;

        try {
            ResponseParser responseParser = new ResponseParser(context, jsonBody);
            if (responseParser.parseSuccess()) {

                JSONObject dataObject = new JSONObject(jsonBody);

                // org.json's getString coerces non-string values, so "data" may hold the array
                // itself or a string containing it. A missing key throws and ends parsing with an
                // empty list.
                dataStr = dataObject.getString("data");

                if (TextUtils.isEmpty(dataStr) || "[]".equals(dataStr)) {
                    return listItemOrders;
                }

                JSONArray orderArray = new JSONArray(dataStr);


                SafeJsonObject obj;
                ItemOrderEntity itemOrderEntity;

                for (int i = 0; i < orderArray.length(); i++) {
                    itemOrderEntity = new ItemOrderEntity();
                    obj = SafeJsonObject.fromJsonArray(orderArray, i);
                    // Parsing stops at the first element that can't be read, keeping the orders
                    // before it.
                    if (obj == null) {
                        return listItemOrders;
                    }
                    itemOrderEntity.setOrderID(obj.getString("DDBH"));
                    itemOrderEntity.setOrderTime(obj.getString("XDSJ"));
                    itemOrderEntity.setTransaction_price(obj.getString("SJBJJE"));
                    itemOrderEntity.setCommission(obj.getString("MJYJJE"));
                    // The state is trimmed, so "1 " is stored as "1". If the value is null, the
                    // resulting exception ends the loop and the list holds only the earlier
                    // orders.
                    itemOrderEntity.setOrderState(obj.getString("DDZT").trim());//订单状态
                    itemOrderEntity.setTaskType(obj.getString("RWLX"));//任务类型
                    itemOrderEntity.setProduct_imgpath(obj.getString("SP_ZPMC"));//商品主图

                    listItemOrders.add(itemOrderEntity);
                }
            }

            return listItemOrders;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listItemOrders;
    }
}
