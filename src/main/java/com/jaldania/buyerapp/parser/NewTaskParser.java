/*
 * Maps the array that ResponseParser.parseArray extracts from a response body into NewTaskEntity
 * objects describing published tasks. Each listed key of an element is copied as a string into the
 * matching setter, without conversion. The result is never null. When parseArray yields null the
 * list is empty. When an element is unreadable or an exception occurs, the tasks added before that
 * point are returned.
 */
package com.jaldania.buyerapp.parser;

import android.content.Context;

import com.jaldania.buyerapp.entity.NewTaskEntity;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.SafeJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 新任务发布情况Parser
 */
public class NewTaskParser {
    /**
     * 解析新任务信息
     *
     * @param jsonStr body
     * @return list
     */
    public static List<NewTaskEntity> parseNewTasks(Context context, String jsonStr) {
        List<NewTaskEntity> listNewTasks = new ArrayList<NewTaskEntity>();

        ResponseParser responseParser = new ResponseParser(context, jsonStr);
        JSONArray taskArray = responseParser.parseArray();

        // When ResponseParser gives no array, callers get an empty list rather than null.
        if (taskArray == null) {
            return listNewTasks;
        }

        try {
            SafeJsonObject obj;
            NewTaskEntity newTaskEntity;

            for (int i = 0; i < taskArray.length(); i++) {

                newTaskEntity = new NewTaskEntity();
                obj = SafeJsonObject.fromJsonArray(taskArray, i);
                if (obj == null) {
                    // Stops at the first unreadable element instead of skipping it, so such an
                    // element in the middle truncates the list.
                    return listNewTasks;
                }

                newTaskEntity.setTask_id(obj.getString("RWBH"));//任务ID
                newTaskEntity.setSeller_id(obj.getString("S_ID"));//商家ID
                newTaskEntity.setKey_word_type(obj.getString("GJCFB"));//关键词分布
                newTaskEntity.setUnreleased_task_counts(obj.getString("WFBDS"));//未发布订单数
                newTaskEntity.setLeft_task_counts(obj.getString("SYDS"));//剩余订单数
                newTaskEntity.setNext_time_release(obj.getString("XCFBSJ"));//下次发布时间
                newTaskEntity.setBuyer_commission(obj.getString("MSYJ"));//买手佣金
                newTaskEntity.setPrice_section_low(obj.getString("JGQJ_L"));//价格区间_低
                newTaskEntity.setPrice_section_high(obj.getString("JGQJ_H"));//价格区间_高
                newTaskEntity.setTime_release(obj.getString("FBSJ"));//发布时间
                // Stored as received; the timestamp is not parsed here.
                newTaskEntity.setLast_time_update(obj.getString("LAST_UPDATE"));
                newTaskEntity.setAppend_commission_of_task(obj.getString("MDJSYJ"));//每单加收佣金
                newTaskEntity.setTask_type(obj.getString("RWLX"));//任务类型

                listNewTasks.add(newTaskEntity);
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the partly built list is still returned.
            e.printStackTrace();
        }

        return listNewTasks;
    }
}
