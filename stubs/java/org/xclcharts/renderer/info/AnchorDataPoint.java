// Stand-in for the chart renderer's marker on one point of one series.
package org.xclcharts.renderer.info;

import org.xclcharts.renderer.XEnum;

public class AnchorDataPoint {
    private final int mDataSeriesID;
    private final int mDataChildID;
    private XEnum.AnchorStyle mAnchorStyle;
    private XEnum.DataAreaStyle mAreaStyle = XEnum.DataAreaStyle.FILL;
    private int mBgColor;
    private float mLineWidth = 2;

    public AnchorDataPoint(int dataSeriesID, int dataChildID, XEnum.AnchorStyle style) {
        mDataSeriesID = dataSeriesID;
        mDataChildID = dataChildID;
        mAnchorStyle = style;
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    public void setAnchorStyle(XEnum.AnchorStyle style) {
        mAnchorStyle = style;
    }

    public void setAreaStyle(XEnum.DataAreaStyle style) {
        mAreaStyle = style;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public int getDataSeriesID() {
        return mDataSeriesID;
    }

    public int getDataChildID() {
        return mDataChildID;
    }

    public XEnum.AnchorStyle getAnchorStyle() {
        return mAnchorStyle;
    }

    public XEnum.DataAreaStyle getAreaStyle() {
        return mAreaStyle;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
