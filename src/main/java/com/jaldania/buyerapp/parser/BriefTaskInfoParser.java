/*
 * Turns a JSON array string into one TaskInfoEntity by reading only its first element through
 * SafeJsonObject and copying a fixed set of keys into the entity's setters. The caller gets null
 * in four cases: an empty body, the literal "[]", a first element that
 * SafeJsonObject.fromJsonArray cannot supply, or any exception while parsing. A non-null result
 * therefore means every setter ran.
 */
package com.jaldania.buyerapp.parser;

import android.text.TextUtils;

import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.util.SafeJsonObject;

import org.json.JSONArray;

/**
 * 简单任务信息Parser
 */
public class BriefTaskInfoParser {

    /**
     * 获取简单任务信息
     *
     * @param jsonStr 数据源
     * @return TaskInfoEntity
     */
    public static TaskInfoEntity parseBriefTaskInfo(String jsonStr) {
        TaskInfoEntity taskEntity = new TaskInfoEntity();
        // Checked before any parsing, so empty input is reported as null rather than as a blank
        // entity.
        if (TextUtils.isEmpty(jsonStr) || "[]".equals(jsonStr)) {
            return null;
        }

        try {
            SafeJsonObject obj;
            JSONArray infoArray = new JSONArray(jsonStr);
            obj = SafeJsonObject.fromJsonArray(infoArray, 0);
            if (obj == null) {
                return null;
            }
            taskEntity.setTransaction_price(obj.getString("SP1_CJJG"));//成交价格
            taskEntity.setProduct_counts(obj.getString("SP1_MDSL"));//商品数量
            taskEntity.setOrder_message(obj.getString("DDLY"));//订单留言
            taskEntity.setGood_reputation_type(obj.getString("HPLX"));//好评类型
            taskEntity.setTask_remark(obj.getString("RWBZ"));//任务备注
            // An empty link becomes "", otherwise surrounding whitespace is trimmed, so " url " is
            // stored as "url".
            taskEntity.setProduct_url(TextUtils.isEmpty(obj.getString("SP1_LJ")) ? "" : obj.getString("SP1_LJ").trim());//商品链接
            taskEntity.setTask_counts_aday(obj.getString("MTRWDS"));//每日任务数
            taskEntity.setTkl(obj.getString("TKL"));//淘客令
            taskEntity.setEwmPath(obj.getString("EWM_PATH"));//二维码图片连接
            taskEntity.setHd_task_type(obj.getString("HDRWLX"));//活动任务类型
            taskEntity.setPayType(obj.getString("MSFKFS"));//买手付款方式
            taskEntity.setSpecification(obj.getString("SD_1TPGG"));//商品规格

            taskEntity.setIf_favorite(obj.getString("LLSFSC"));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the half-filled entity instead of returning it.
            return null;
        }
        return taskEntity;
    }
}
