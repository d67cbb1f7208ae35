package com.jaldania.buyerapp.address;

import java.util.List;

/**
 * 省
 */
public class ProvinceModel {
    private String province;
    private List<CityModel> cityList;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }
}
