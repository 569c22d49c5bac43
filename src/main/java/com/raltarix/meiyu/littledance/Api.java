/*
 * Builds the server's base URL as plain http from the host saved under "run_environment", with a
 * default host when none is saved.
 */
package com.raltarix.meiyu.littledance;

import com.raltarix.meiyu.littledance.utils.SPUtils;

public class Api {

    /**
     * 服务器地址, 由"服务器配置"页保存的主机决定
     */
    public static String getServer() {
        return "http://" + SPUtils.getInstance().getString("run_environment", "api.production.example");
    }
}
