package com.jaldania.buyerapp.address;

/**
 * 区县
 */
public class CountyModel {
    private String county;

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
