// Stand-in for the chart renderer's area series: key, points (a Number, or an array read by its first value), colours.
package org.xclcharts.chart;

import java.util.List;

public class AreaData {
    final String mKey;
    final List<?> mLinePoint;
    final int mLineColor;
    final int mAreaColor;
    boolean mApplyGradient;
    int mAreaBeginColor;
    int mAreaEndColor;

    public AreaData(String key, List<?> linePoint, int lineColor, int areaColor) {
        mKey = key;
        mLinePoint = linePoint;
        mLineColor = lineColor;
        mAreaColor = areaColor;
        mAreaBeginColor = areaColor;
        mAreaEndColor = areaColor;
    }

    public void setApplayGradient(boolean apply) {
        mApplyGradient = apply;
    }

    public void setAreaBeginColor(int color) {
        mAreaBeginColor = color;
    }

    public void setAreaEndColor(int color) {
        mAreaEndColor = color;
    }

    public List<?> getLinePoint() {
        return mLinePoint;
    }

    double valueAt(int i) {
        Object point = mLinePoint.get(i);
        if (point instanceof Object[]) {
            point = ((Object[]) point)[0];
        }
        return point instanceof Number ? ((Number) point).doubleValue() : 0;
    }
}
