package com.jaldania.buyerapp.util;

import android.text.TextUtils;

import com.jaldania.buyerapp.entity.TaskInfoEntity;

/**
 * 任务信息的显示文字
 */
public class TaskDisplayUtil {

    /** 任务类型名称，下标即任务类型码（"9"为快速打标任务） */
    private static final String[] TASK_TYPE_NAMES = {"手机垫付任务", "手机浏览任务", "淘口令、二维码任务", "电脑淘宝任务",
            "手机定时付款任务", "活动任务", "电脑浏览任务", "手机关键词", "电脑关键词", "手淘快速打标任务"};

    /** 搜索排序方式，下标即排序码 */
    private static final String[] SORT_NAMES = {"综合排序", "销量优先", "价格从低到高", "价格从高到低"};

    /** 未填写时显示的文字 */
    private static final String NONE = "无";
    private static final String UNLIMITED = "不限";

    /** 任务类型码对应的名称，未知的类型为空串 */
    public static String getTaskTypeName(String taskType) {
        return nameOf(TASK_TYPE_NAMES, taskType, "");
    }

    /** 排序码对应的排序方式，未知的排序为"不限" */
    public static String getSortName(String sortOrder) {
        return nameOf(SORT_NAMES, sortOrder, UNLIMITED);
    }

    private static String nameOf(String[] names, String code, String unknown) {
        for (int i = 0; i < names.length; i++) {
            if (String.valueOf(i).equals(code)) {
                return names[i];
            }
        }
        return unknown;
    }

    /** 价格区间，如 "50-80元"；两端都未设置时为"不限" */
    public static String formatPrice(String low, String high) {
        if (TextUtils.isEmpty(low) && TextUtils.isEmpty(high)) {
            return UNLIMITED;
        }
        return low + "-" + high + "元";
    }

    /** 商品所在地，未设置时为"不限" */
    public static String formatRegion(String location) {
        return TextUtils.isEmpty(location) ? UNLIMITED : location;
    }

    /** 好评类型{文字好评:1;图文好评:2}，其余为默认好评 */
    public static String getReputationLabel(TaskInfoEntity taskInfo) {
        String type = taskInfo.getGood_reputation_type();
        if ("1".equals(type)) {
            return "文字好评";
        } else if ("2".equals(type)) {
            return "图文好评";
        }
        return "默认好评";
    }

    /** 留言等原样显示的文字，空时为"无" */
    public static String defaultIfEmpty(String text) {
        return TextUtils.isEmpty(text) ? NONE : text;
    }

    /** 商家要求等去掉首尾空白后显示，空时为"无" */
    public static String trimOrNone(String text) {
        return text == null || text.trim().isEmpty() ? NONE : text.trim();
    }
}
