/*
 * Reads the first element of a JSON array into an OrderDetailEntity, copying the order, seller,
 * buyer, price and picture fields. When an "orderDetails" array is present, it also builds
 * OrderKeyInfoEntity records from each entry's completion pictures and sequence number. The method
 * never returns null. An unreadable first element gives a blank entity. An exception anywhere
 * leaves the entity holding only the fields set before the failure, so a partly filled entity is a
 * normal result.
 */
package com.jaldania.buyerapp.parser;

import android.text.TextUtils;

import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.OrderKeyInfoEntity;
import com.jaldania.buyerapp.util.SafeJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 订单详情Parser
 */
public class OrderDetailParser {
    /**
     * 获取订单详情信息
     *
     * @param jsonStr body
     * @return OrderDetailEntity
     */
    public static OrderDetailEntity parseOrderDetail(String jsonStr) {
        OrderDetailEntity orderDetailEntity = new OrderDetailEntity();

        try {
            JSONArray moneyArray = new JSONArray(jsonStr);
            SafeJsonObject obj = SafeJsonObject.fromJsonArray(moneyArray, 0);
            if (obj == null) {
                // Returned blank rather than null, so callers always get an object.
                return orderDetailEntity;
            }
            orderDetailEntity.setOrderId(obj.getString("DDBH"));//订单编号
            orderDetailEntity.setTaskId(obj.getString("RWBH"));//任务编号
            orderDetailEntity.setKeyWordType(obj.getString("GJCFB"));//关键词分布
            orderDetailEntity.setTaskType(obj.getString("RWLX"));//任务类型
            orderDetailEntity.setOrderTime(obj.getString("XDSJ"));//下单时间
            // A non-empty state is trimmed; an empty or null one is passed through unchanged.
            orderDetailEntity.setOrderState(!TextUtils.isEmpty(obj.getString("DDZT"))?obj.getString("DDZT").trim():obj.getString("DDZT"));//订单状态
            orderDetailEntity.setSellerMoney(obj.getString("SJBJJE"));//卖家保证金金额
            orderDetailEntity.setSellerId(obj.getString("S_ID"));//卖家ID
            orderDetailEntity.setShopName(obj.getString("DPMC"));//店铺名称
            orderDetailEntity.setProductPicPath(obj.getString("SP_ZPMC"));//商品主图
            orderDetailEntity.setTransactionPrice(obj.getString("SP1_CJJG"));//商品成交价格
            // An empty quantity defaults to "1": "" becomes "1", while "3" stays "3".
            orderDetailEntity.setProductCountsPerTask(TextUtils.isEmpty(obj.getString("SP1_MDSL"))?"1":obj.getString("SP1_MDSL"));//商品每单数量
            orderDetailEntity.setBuyerId(obj.getString("B_ID"));//用户ID
            orderDetailEntity.setBuyerCommission(obj.getString("MJYJJE"));//用户佣金金额
            orderDetailEntity.setMoneyShow(obj.getString("SP1_XSJG"));//货款显示
            orderDetailEntity.setIfContainPostage(obj.getString("SFBY"));//是否包邮
            orderDetailEntity.setBuyerBenjin(obj.getString("MJBJJE"));//用户需退本金金额
            orderDetailEntity.setTimingtime(obj.getString("DSXDSJ"));//定时下单时间
            orderDetailEntity.setRelationPic1(obj.getString("BZTP1"));//订单1关系图
            orderDetailEntity.setRelationPic2(obj.getString("BZTP2"));//订单2关系图
            orderDetailEntity.setRelationPic3(obj.getString("BZTP3"));//订单3关系图
            orderDetailEntity.setRelationPic4(obj.getString("BZTP4"));//订单4关系图
            orderDetailEntity.setRelationPic5(obj.getString("BZTP5"));//订单5关系图
            orderDetailEntity.setHuodongType(obj.getString("HDRWLX"));//活动任务类型
            orderDetailEntity.setTaokeLink(obj.getString("TKLJ"));//淘客链接

            //解析订单关键信息
            if (obj.has("orderDetails")) {
                // The list is built fully before it is set, so if any entry throws, the entity
                // gets no key info at all rather than a partial list.
                List<OrderKeyInfoEntity> listOrderKeyInfoEntites = new ArrayList<OrderKeyInfoEntity>();
                JSONArray orderKeyinfoArray = obj.getJSONArray("orderDetails");
                for (int i = 0; i < orderKeyinfoArray.length(); i++) {
                    // These plain org.json getString calls throw when the key is missing, so
                    // picture paths 1 to 3 are required in every entry.
                    String wcntp2_path = orderKeyinfoArray.getJSONObject(i).getString("WCNRTP2_Path");//完成内容图片2
                    String wcntp1_path = orderKeyinfoArray.getJSONObject(i).getString("WCNRTP1_Path");//完成内容图片1
                    String wcntp3_path = orderKeyinfoArray.getJSONObject(i).getString("WCNRTP3_Path");//完成内容图片3
                    String wcntp4_path = "";//完成内容图片4
                    String wcntp5_path = "";//完成内容图片5
                    // Pictures 4 and 5 are optional and stay "" when absent.
                    if(orderKeyinfoArray.getJSONObject(i).has("WCNRTP4_Path")){
                        wcntp4_path = orderKeyinfoArray.getJSONObject(i).getString("WCNRTP4_Path");
                    }
                    if(orderKeyinfoArray.getJSONObject(i).has("WCNRTP5_Path")){
                        wcntp5_path = orderKeyinfoArray.getJSONObject(i).getString("WCNRTP5_Path");
                    }
                    // getInt accepts a number or a numeric string. Anything else throws and
                    // abandons all key info.
                    int order = orderKeyinfoArray.getJSONObject(i).getInt("RWBZXH");//顺序号
                    // The constructor receives the paths in the order 5, 4, 2, 1, 3, followed by
                    // the sequence number. Keep this order aligned with the OrderKeyInfoEntity
                    // constructor's parameters when changing either side.
                    OrderKeyInfoEntity entity = new OrderKeyInfoEntity(wcntp5_path,wcntp4_path,wcntp2_path, wcntp1_path, wcntp3_path, order);
                    listOrderKeyInfoEntites.add(entity);
                }

                orderDetailEntity.setOrderKeyInfo(listOrderKeyInfoEntites);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderDetailEntity;
    }

}
