/*
 * Callback ProgressInterceptor calls with a changed download percentage.
 */
package com.raltarix.meiyu.littledance.myglide;

public interface ProgressListener {
    /**
     * @param progress 下载进度 0-100
     */
    void onProgress(int progress);
}
