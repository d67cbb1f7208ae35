/*
 * Holds five image paths and an int for one entry of an order's key-info list, set once through
 * the constructor and read only through getters, since the fields are private and there are no
 * setters.
 */
package com.jaldania.buyerapp.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class OrderKeyInfoEntity implements Serializable{
    private String WCNRTP5_Path;
    private String WCNRTP4_Path;
    private String WCNRTP2_Path;
    private String WCNRTP1_Path;
    private String WCNRTP3_Path;
    private int RWBZXH;


    /**
     * Path parameters come in the order 5, 4, 2, 1, 3 rather than numeric order, so positional
     * callers must match it exactly; values are stored as given, with no 'http:' prefixing.
     */
    public OrderKeyInfoEntity(String WCNRTP5_Path, String WCNRTP4_Path, String WCNRTP2_Path,
                              String WCNRTP1_Path, String WCNRTP3_Path, int RWBZXH) {
        this.WCNRTP5_Path = WCNRTP5_Path;
        this.WCNRTP4_Path = WCNRTP4_Path;
        this.WCNRTP2_Path = WCNRTP2_Path;
        this.WCNRTP1_Path = WCNRTP1_Path;
        this.WCNRTP3_Path = WCNRTP3_Path;
        this.RWBZXH = RWBZXH;
    }


    public String getWCNRTP4_Path() {
        return TextUtils.isEmpty(WCNRTP4_Path)?"":WCNRTP4_Path;
    }

    public String getWCNRTP5_Path() {
        return TextUtils.isEmpty(WCNRTP5_Path)?"":WCNRTP5_Path;
    }

    /**
     * Unlike the getters for paths 3, 4 and 5, this one and getWCNRTP1_Path can return null, so
     * callers must check before use.
     */
    public String getWCNRTP2_Path() {
        return WCNRTP2_Path;
    }

    public String getWCNRTP1_Path() {
        return WCNRTP1_Path;
    }

    public int getRWBZXH() {
        return RWBZXH;
    }

    public String getWCNRTP3_Path() {
        return WCNRTP3_Path==null?"":WCNRTP3_Path;
    }
}
