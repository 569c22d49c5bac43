/*
 * Holds one process-wide RecordConfig whose public floatViewRect stores the floating record view's
 * x and y.
 */
package com.lantanex.recordlib;

/**
 * 录制视图的全局配置
 */
public class RecordConfig {
    private static final RecordConfig sInstance = new RecordConfig();

    /**
     * 浮动录制视图的位置，为 null 时不记录
     */
    public FloatRect floatViewRect;

    public static RecordConfig getInstance() {
        return sInstance;
    }

    public static class FloatRect {
        public int x;
        public int y;
    }
}
