/*
 * Orders dotted version strings segment by segment. A longer segment counts as larger, and
 * segments of equal length are compared by characters, which matches numeric order for digit-only
 * segments without leading zeros.
 */
package com.jaldania.buyerapp.util;

public class VersionComparer
{

    /**
     * 版本比较方法，符合版本号规则都可以比较
     * @param version1 第一个版本号
     * @param version2 第二个版本号
     * @return 当版本相同时返回0
     * 如果version1 > version2返回正数，否则返回负数
     */
    public static int compareVersions(String version1,  String version2) {
        int comparisonResult = 0;
        if (version1.equals(version2)){
            return comparisonResult;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        // 循环判断每位的大小，先比较长度，再逐字比较
        for (int index = 0; index < minLen; index++) {
            // For "1.10" against "1.9", the second segments differ in length by 2 - 1 = 1, so
            // version1 is larger, whereas a plain string comparison would say the opposite.
            comparisonResult = version1Array[index].length() - version2Array[index].length();
            if (comparisonResult != 0) {
                break;
            }
            comparisonResult = version1Array[index].compareTo(version2Array[index]);
            if (comparisonResult != 0) {
                break;
            }
        }
        // 若已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
        if (comparisonResult == 0) {
            // When all shared segments match, the version with more segments wins: "1.2.0" against
            // "1.2" gives 3 - 2 = 1.
            comparisonResult = version1Array.length - version2Array.length;
        }

        return comparisonResult;
    }
}
