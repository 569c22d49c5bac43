/*
 * A province entry for a picker. getPickerViewText supplies the shown name and getCityList the
 * second-level cities; Gson reads the city array from a key named either cityList or city.
 */
package com.raltarix.meiyu.littledance.launcher.model;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A province of assets/area.json with its cities; the picker shows the province name.
 */
public class AreaInfo implements IPickerViewData {
    private String name;
    @SerializedName(value = "cityList", alternate = {"city"})
    private List<City> cityList;

    public List<City> getCityList() {
        return cityList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class City {
        private String name;

        public String getName() {
            return name;
        }
    }
}
