/*
 * Groups a list of MaterialInfo items under a file type string and a type name. The getters and
 * setters do no checks, so hot_files stays null until it is set or filled.
 */
package com.raltarix.meiyu.littledance.my.model;

import java.util.List;

public class MaterialHotFiles {
    private String file_type;
    private String type_name;
    private List<MaterialInfo> hot_files;

    public void setFile_type(String type) {
        file_type = type;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_name() {
        return type_name;
    }

    public List<MaterialInfo> getHot_files() {
        return hot_files;
    }

    public void setHot_files(List<MaterialInfo> hot_files) {
        this.hot_files = hot_files;
    }
}
