/*
 * Declares the two thumbs of a range bar and the listener that receives the chosen min and max
 * values.
 */
package com.pelnero.videohandlelib;

/**
 * 视频裁剪的区间选择条
 */
public class RangeSeekBarView {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue, int action,
                boolean isMin, Thumb pressedThumb);
    }
}
