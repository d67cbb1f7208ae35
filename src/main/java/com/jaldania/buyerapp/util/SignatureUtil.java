package com.jaldania.buyerapp.util;

import com.jaldania.buyerapp.widget.HashUtils;

/**
 * 请求签名
 */
public class SignatureUtil {

    /**
     * 生成请求头 TOKEN：时间与用户ID拼接后的MD5
     *
     * @param time 当前时间串
     * @param userId 用户ID，未登录为空
     */
    public static String buildSign(String time, String userId) {
        return HashUtils.hash(time + userId);
    }
}
