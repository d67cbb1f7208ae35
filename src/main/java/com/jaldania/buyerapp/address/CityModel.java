package com.jaldania.buyerapp.address;

import java.util.List;

/**
 * 市
 */
public class CityModel {
    private String city;
    private List<CountyModel> countyList;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<CountyModel> getCountyList() {
        return countyList;
    }

    public void setCountyList(List<CountyModel> countyList) {
        this.countyList = countyList;
    }
}
