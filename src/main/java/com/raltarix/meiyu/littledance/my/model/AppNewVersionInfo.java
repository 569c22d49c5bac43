package com.raltarix.meiyu.littledance.my.model;

/**
 * Latest app build reported by the version check.
 */
public class AppNewVersionInfo {
    private String app_version;
    private String download_url;

    public String getApp_version() {
        return app_version;
    }

    public String getDownload_url() {
        return download_url;
    }
}
