/*
 * Turns a JSON array string into a TaskInfoEntity for taking a task, reading only the first
 * element. The tagNum argument chooses which of three search-keyword and sort columns apply. The
 * praise type chooses between text keywords and picture paths. Optional arrays of comparison goods
 * and add-on goods become CompeteGoodsListEntity lists. Null is returned for an empty body, "[]",
 * an unreadable first element or any exception, including a missing key in a goods entry, so a
 * non-null entity has passed every step.
 */
package com.jaldania.buyerapp.parser;

import android.text.TextUtils;

import com.jaldania.buyerapp.entity.CompeteGoodsListEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.util.SafeJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务接单信息Parser
 */
public class TaskInfoParser {
    /**
     * 获取任务接单信息
     *
     * @param jsonStr 数据源
     * @return TaskInfoEntity
     */
    public static TaskInfoEntity parseTaskInfo(String jsonStr, String tagNum) {
        TaskInfoEntity taskEntity = new TaskInfoEntity();
        // Empty input is reported as null, the same as a parse failure.
        if (TextUtils.isEmpty(jsonStr) || "[]".equals(jsonStr)) {
            return null;
        }

        SafeJsonObject obj;
        try {//拿出任务信息
            JSONArray infoArray = new JSONArray(jsonStr);
            obj = SafeJsonObject.fromJsonArray(infoArray, 0);
            if (obj == null) {
                return null;
            }
            taskEntity.setTransaction_price(obj.getString("SP1_CJJG"));//成交价格
            String keyWwordKey;
            // Only the last character of tagNum matters: "1" and "21" pick set 1, "2" and "12"
            // pick set 2, and any other ending falls back to set 3. A null tagNum throws, and the
            // method returns null.
            if (tagNum.endsWith("1")) {
                keyWwordKey = "SS1_GJC";
            } else if (tagNum.endsWith("2")) {
                keyWwordKey = "SS2_GJC";
            } else {
                keyWwordKey = "SS3_GJC";
            }
            // Checked with has first, so a missing keyword column is stored as "".
            taskEntity.setKey_word_info(obj.has(keyWwordKey) ? obj.getString(keyWwordKey) : "");//关键词信息
            taskEntity.setProduct_location(obj.getString("SPSZD"));//商品所在地
            taskEntity.setProduct_counts(obj.getString("SP1_MDSL"));//商品数量
            taskEntity.setOrder_message(obj.getString("DDLY"));//订单留言
            String haopinType = obj.getString("HPLX");
            taskEntity.setGood_reputation_type(haopinType);//好评类型{文字好评:1;图文好评:2}
            taskEntity.setTask_remark(obj.getString("RWBZ"));//任务备注
            taskEntity.setPrice_low(obj.getString("JG_Min"));//价格低
            taskEntity.setPrice_high(obj.getString("JG_Max"));//价格高
            // Uses the same suffix rule as the keyword key, so the keyword and the sort order come
            // from the same set.
            taskEntity.setSort_order(obj.getString(tagNum.endsWith("1") ? "SS1_PX" : tagNum.endsWith("2") ? "SS2_PX" : "SS3_PX"));//排序
            // Always set to "0" here; the count is not read from the response.
            taskEntity.setReceiver_counts("0");//分配人数
            taskEntity.setIf_favorite(obj.getString("LLSFSC"));//浏览是否收藏
            taskEntity.setProduct_url(TextUtils.isEmpty(obj.getString("SP1_LJ")) ? "" : obj.getString("SP1_LJ").trim());//商品链接
            taskEntity.setTask_counts_aday(obj.getString("MTRWDS"));//每日任务数
            taskEntity.setFlow_counts_aday(obj.getString("MTLLDS"));//每日流量数
            taskEntity.setEwmPath(obj.getString("EWM_PATH"));//二维码图片连接
            taskEntity.setHd_task_type(obj.getString("HDRWLX"));//活动任务类型
            taskEntity.setPayType(obj.getString("MSFKFS"));//买手付款方式
            taskEntity.setTkl(obj.getString("TKL"));//淘客令
            taskEntity.setSpecification(obj.getString("SD_1TPGG"));//商品规格

            //关键词
            if(obj.has("keyWord")){
                taskEntity.setKeyWord(obj.getString("keyWord"));
            }

            // Switching on a string throws if HPLX is null, which sends the method to its null
            // return. Values other than "1" and "2" set neither keywords nor pictures.
            switch (haopinType) {
                case "1"://文字
                    // Text praise reads all five keywords with no presence check.
                    taskEntity.setKey_word_reputation_1(obj.getString("SD_GJC1"));//好评关键词1
                    taskEntity.setKey_word_reputation_2(obj.getString("SD_GJC2"));//好评关键词2
                    taskEntity.setKey_word_reputation_3(obj.getString("SD_GJC3"));//好评关键词3
                    taskEntity.setKey_word_reputation_4(obj.getString("SD_GJC4"));//好评关键词4
                    taskEntity.setKey_word_reputation_5(obj.getString("SD_GJC5"));//好评关键词5
                    break;
                case "2"://图文
                    // For picture praise, only the first keyword is optional.
                    if(obj.has("SD_GJC1")){
                        taskEntity.setKey_word_reputation_1(obj.getString("SD_GJC1"));//好评关键词1
                    }

                    taskEntity.setImage_url_reputation_1(obj.getString("SD_1TP1_Path"));//好评截图1
                    taskEntity.setImage_url_reputation_2(obj.getString("SD_1TP2_Path"));//好评截图2
                    taskEntity.setImage_url_reputation_3(obj.getString("SD_1TP3_Path"));//好评截图3
                    // Sets the same value again from the key already copied above.
                    taskEntity.setSpecification(obj.getString("SD_1TPGG"));//商品规格
                    break;

            }

            //解析到比价商品
            if (obj.has("competeGoodsList")) {
                List<CompeteGoodsListEntity> listEntity = new ArrayList<CompeteGoodsListEntity>();
                JSONArray jsonGoodsArray = obj.getJSONArray("competeGoodsList");
                for (int m = 0; m < jsonGoodsArray.length(); m++) {
                    JSONObject jsonGoodsObject = jsonGoodsArray.getJSONObject(m);

                    CompeteGoodsListEntity grEntity = new CompeteGoodsListEntity();
                    grEntity.setGOODS_URL(jsonGoodsObject.getString("GOODS_URL"));//比价商品地址
                    grEntity.setSINGLE_PRICE(jsonGoodsObject.getString("SINGLE_PRICE"));//比价商品单个价格
                    grEntity.setGOODS_MAIN_PICTURE(jsonGoodsObject.getString("GOODS_MAIN_PICTURE"));//比价商品图片地址
                    grEntity.setADD_SERVICE(jsonGoodsObject.getString("ADD_SERVICE"));//货比商品加购服务
                    grEntity.setGOODS_COUNT(jsonGoodsObject.getString("GOODS_COUNT"));//比价商品数量
                    grEntity.setSHOW_PRICE(jsonGoodsObject.getString("SHOW_PRICE"));//比价商品展示价格
                    listEntity.add(grEntity);

                }
                taskEntity.setCompeteGoodsList(listEntity);
            }
            //解析到增补商品
            if (obj.has("goodsAddList")) {
                List<CompeteGoodsListEntity> listEntity = new ArrayList<CompeteGoodsListEntity>();
                JSONArray jsonGoodsArray = obj.getJSONArray("goodsAddList");
                for (int m = 0; m < jsonGoodsArray.length(); m++) {
                    JSONObject jsonGoodsObject = jsonGoodsArray.getJSONObject(m);

                    CompeteGoodsListEntity grEntity = new CompeteGoodsListEntity();
                    grEntity.setGOODS_URL(jsonGoodsObject.getString("GOODS_URL"));//商品地址
                    grEntity.setSINGLE_PRICE(jsonGoodsObject.getString("SINGLE_PRICE"));//商品单个价格
                    grEntity.setGOODS_MAIN_PICTURE(jsonGoodsObject.getString("GOODS_MAIN_PICTURE"));//商品图片地址
                    grEntity.setADD_SERVICE(jsonGoodsObject.getString("ADD_SERVICE"));//商品加购服务
                    grEntity.setGOODS_COUNT(jsonGoodsObject.getString("GOODS_COUNT"));//商品数量
                    listEntity.add(grEntity);

                }
                taskEntity.setGoodsAddList(listEntity);
            }

            //货比任务的比较商品关键词
            if(obj.has("compareGoodsKeyWord")){
                taskEntity.setCompareGoodsKeyWord(obj.getString("compareGoodsKeyWord"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return taskEntity;
    }
}
