/*
 * One shared, mutable set of defaults that SuperPlayerImpl reads in its constructor, so a changed
 * field reaches only players created afterwards.
 */
package com.tencent.liteav.demo.superplayer;

import com.tencent.rtmp.TXLiveConstants;

/**
 * 播放器全局配置
 */
public class SuperPlayerGlobalConfig {
    /**
     * Created when the class loads, and the same object is returned on every call.
     */
    private static final SuperPlayerGlobalConfig sInstance = new SuperPlayerGlobalConfig();

    /**
     * 点播缓存的最大文件数
     */
    public int maxCacheItem = 5;

    /**
     * 画面渲染模式
     */
    public int renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;

    /**
     * 是否硬件解码
     */
    public boolean enableHWAcceleration = true;

    public static SuperPlayerGlobalConfig getInstance() {
        return sInstance;
    }
}
