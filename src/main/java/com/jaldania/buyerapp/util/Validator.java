package com.jaldania.buyerapp.util;

import android.text.TextUtils;

/**
 * 输入格式校验
 */
public class Validator {

    /** 11位手机号，1开头 */
    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("^1\\d{10}$");
    }

    /** 银行卡号，12到19位数字 */
    public static boolean isBankCardNumber(String number) {
        return !TextUtils.isEmpty(number) && number.matches("^\\d{12,19}$");
    }

    /** 身份证号，15位数字或18位（末位可为X） */
    public static boolean isIdCardNumber(String number) {
        return !TextUtils.isEmpty(number) && number.matches("^(\\d{15}|\\d{17}[\\dXx])$");
    }

    /** 地址只含中文、数字、字母 */
    public static boolean isValidAddress(String address) {
        return !TextUtils.isEmpty(address) && address.matches("^[\\u4e00-\\u9fa5A-Za-z0-9]+$");
    }
}
