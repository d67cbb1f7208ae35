/*
 * Builds the notice list from a response body: ResponseParser.parseArray extracts the data array,
 * and each element becomes a NoticeEntity with publish time, id and title. An unreadable element
 * does not stop the loop. Instead it yields an entity with null strings and id 0, so the list
 * length matches the array length.
 */
package com.jaldania.buyerapp.parser;

import android.content.Context;

import com.jaldania.buyerapp.entity.NoticeEntity;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.SafeJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 公告Parser
 */
public class NoticeParser {
    /**
     * 解析消息通知
     *
     * @param jsonBody body
     * @return list
     */
    public static List<NoticeEntity> parseNotices(Context context, String jsonBody) {
        List<NoticeEntity> listNotice = new ArrayList<NoticeEntity>();
        NoticeEntity entity;
        try {
            ResponseParser responseParser = new ResponseParser(context, jsonBody);
            JSONArray dataArray = responseParser.parseArray();

            // A null array leaves the list empty.
            if (dataArray != null) {
                SafeJsonObject obj;

                for (int i = 0; i < dataArray.length(); i++) {
                    entity = new NoticeEntity();
                    obj = SafeJsonObject.fromJsonArray(dataArray, i);
                    entity.setPublishTime(obj != null ? obj.getString("publishTime") : null);//发布时间
                    entity.setId(obj != null ? obj.getInt("id") : 0);//信息ID
                    entity.setTitle(obj != null ? obj.getString("title") : null);//标题
                    listNotice.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listNotice;
    }
}
