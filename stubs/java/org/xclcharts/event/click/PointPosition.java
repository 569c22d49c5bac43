// Stand-in for the chart renderer's click record: which series and point, its radius and place.
package org.xclcharts.event.click;

import android.graphics.PointF;

public class PointPosition {
    private final int mDataID;
    private final int mDataChildID;
    private final float mRadius;
    private final PointF mPosition;

    public PointPosition(int dataID, int dataChildID, float radius, PointF position) {
        mDataID = dataID;
        mDataChildID = dataChildID;
        mRadius = radius;
        mPosition = position;
    }

    public int getDataID() {
        return mDataID;
    }

    public int getDataChildID() {
        return mDataChildID;
    }

    public float getRadius() {
        return mRadius;
    }

    public PointF getPosition() {
        return mPosition;
    }
}
