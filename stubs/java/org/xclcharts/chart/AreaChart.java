// Stand-in for the chart renderer's area chart: keeps what the caller sets and draws grid, axes labels,
// the series' areas and lines, anchors, the clicked focus and a tooltip in render(Canvas).
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.AnchorDataPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaChart {
    private static final float POINT_RADIUS = 6;

    private final float[] mPadding = new float[4];
    private float mWidth;
    private float mHeight;
    private List<String> mCategories = Collections.emptyList();
    private List<AreaData> mDataSource = Collections.emptyList();
    private List<AnchorDataPoint> mAnchors = Collections.emptyList();
    private XEnum.CrurveLineStyle mLineStyle = XEnum.CrurveLineStyle.BEELINE;
    private int mAreaAlpha = 255;
    private boolean mListenClick;
    private int mClickRangeExtra;
    private boolean mShowClickedFocus;
    private PointF mFocusPoint;
    private float mFocusRadius;
    private IFormatterDoubleCallBack mItemLabelFormatter;
    private String mTitle = "";
    private String mSubtitle = "";
    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PlotGrid mPlotGrid = new PlotGrid();
    private final Axis mDataAxis = new Axis();
    private final Axis mCategoryAxis = new Axis();
    private final ToolTip mToolTip = new ToolTip();
    private final PlotLegend mPlotLegend = new PlotLegend();
    private final AxisTitle mAxisTitle = new AxisTitle();

    public void setPadding(float left, float top, float right, float bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void setChartRange(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void setCategories(List<String> categories) {
        mCategories = categories;
    }

    public void setDataSource(List<AreaData> dataSource) {
        mDataSource = dataSource;
    }

    public void setCrurveLineStyle(XEnum.CrurveLineStyle style) {
        mLineStyle = style;
    }

    public void setAreaAlpha(int alpha) {
        mAreaAlpha = alpha;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
        mItemLabelFormatter = formatter;
    }

    public void setAnchorDataPoint(List<AnchorDataPoint> anchors) {
        mAnchors = anchors;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void addSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public PlotGrid getPlotGrid() {
        return mPlotGrid;
    }

    public Axis getDataAxis() {
        return mDataAxis;
    }

    public Axis getCategoryAxis() {
        return mCategoryAxis;
    }

    public ToolTip getToolTip() {
        return mToolTip;
    }

    public PlotLegend getPlotLegend() {
        return mPlotLegend;
    }

    public AxisTitle getAxisTitle() {
        return mAxisTitle;
    }

    public Paint getFocusPaint() {
        return mFocusPaint;
    }

    public void ActiveListenItemClick() {
        mListenClick = true;
    }

    public void extPointClickRange(int range) {
        mClickRangeExtra = range;
    }

    public void showClikedFocus() {
        mShowClickedFocus = true;
    }

    public void showFocusPointF(PointF point, float radius) {
        mFocusPoint = point;
        mFocusRadius = radius;
    }

    /** The point nearest to x among those within half the smallest point gap plus the extra range, or null. */
    public PointPosition getPositionRecord(float x, float y) {
        RectF plot = plotRect();
        if (!mListenClick || plot == null || y < plot.top || y > plot.bottom) {
            return null;
        }
        int count = pointCount();
        float range = (count > 1 ? plot.width() / (count - 1) : plot.width()) / 2 + mClickRangeExtra;
        PointPosition best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mDataSource.size(); i++) {
            AreaData data = mDataSource.get(i);
            for (int j = 0; j < data.mLinePoint.size(); j++) {
                PointF p = pointAt(plot, data, j);
                float distance = Math.abs(x - p.x);
                if (distance <= range && distance < bestDistance) {
                    bestDistance = distance;
                    best = new PointPosition(i, j, POINT_RADIUS, p);
                }
            }
        }
        return best;
    }

    public void render(Canvas canvas) {
        RectF plot = plotRect();
        if (plot == null) {
            return;
        }
        int count = pointCount();
        if (count == 0) {
            return;
        }
        double max = axisMax();
        double step = mDataAxis.mSteps > 0 ? mDataAxis.mSteps : max / 5;
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.LTGRAY);
        for (double v = 0; v <= max + 1e-9; v += step) {
            float y = (float) (plot.bottom - v / max * plot.height());
            if (mPlotGrid.mHorizontal) {
                canvas.drawLine(plot.left, y, plot.right, y, mPaint);
            }
            if (mDataAxis.mTickMarks) {
                canvas.drawLine(plot.left - 5, y, plot.left, y, mPaint);
            }
            String label = mDataAxis.mFormatter != null
                    ? mDataAxis.mFormatter.textFormatter(Double.toString(v)) : Double.toString(v);
            Paint textPaint = mDataAxis.mTickLabelPaint;
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label, plot.left - 8, y + textPaint.getTextSize() / 3, textPaint);
        }
        for (int i = 0; i < count; i++) {
            float x = xAt(plot, i);
            if (mPlotGrid.mVertical) {
                canvas.drawLine(x, plot.top, x, plot.bottom, mPaint);
            }
            if (mCategoryAxis.mTickMarks) {
                canvas.drawLine(x, plot.bottom, x, plot.bottom + 5, mPaint);
            }
            if (i < mCategories.size()) {
                Paint textPaint = mCategoryAxis.mTickLabelPaint;
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mCategories.get(i), x,
                        plot.bottom + mCategoryAxis.mTickLabelMargin + textPaint.getTextSize(), textPaint);
            }
        }
        mPaint.setColor(Color.DKGRAY);
        if (mDataAxis.mAxisLine) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, mPaint);
        }
        if (mCategoryAxis.mAxisLine) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mPaint);
        }
        for (AreaData data : mDataSource) {
            drawSeries(canvas, plot, data);
        }
        for (AnchorDataPoint anchor : mAnchors) {
            drawAnchor(canvas, plot, anchor);
        }
        if (mShowClickedFocus && mFocusPoint != null) {
            canvas.drawCircle(mFocusPoint.x, mFocusPoint.y, mFocusRadius, mFocusPaint);
        }
        drawTexts(canvas, plot);
        mToolTip.draw(canvas);
    }

    private void drawSeries(Canvas canvas, RectF plot, AreaData data) {
        int n = data.mLinePoint.size();
        if (n == 0) {
            return;
        }
        Path line = new Path();
        for (int j = 0; j < n; j++) {
            PointF p = pointAt(plot, data, j);
            if (j == 0) {
                line.moveTo(p.x, p.y);
            } else {
                line.lineTo(p.x, p.y);
            }
        }
        Path area = new Path(line);
        area.lineTo(pointAt(plot, data, n - 1).x, plot.bottom);
        area.lineTo(pointAt(plot, data, 0).x, plot.bottom);
        area.close();
        mPaint.setStyle(Paint.Style.FILL);
        if (data.mApplyGradient) {
            mPaint.setShader(new LinearGradient(0, plot.top, 0, plot.bottom,
                    data.mAreaBeginColor, data.mAreaEndColor, Shader.TileMode.CLAMP));
        } else {
            mPaint.setColor(data.mAreaColor);
        }
        mPaint.setAlpha(mAreaAlpha);
        canvas.drawPath(area, mPaint);
        mPaint.setShader(null);
        mPaint.setColor(data.mLineColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int j = 0; j < n; j++) {
            PointF p = pointAt(plot, data, j);
            canvas.drawCircle(p.x, p.y, POINT_RADIUS, mPaint);
            if (mItemLabelFormatter != null) {
                canvas.drawText(mItemLabelFormatter.doubleFormatter(data.valueAt(j)),
                        p.x, p.y - POINT_RADIUS * 2, mPaint);
            }
        }
    }

    private void drawAnchor(Canvas canvas, RectF plot, AnchorDataPoint anchor) {
        int series = anchor.getDataSeriesID();
        if (series >= mDataSource.size() || anchor.getDataChildID() >= mDataSource.get(series).mLinePoint.size()) {
            return;
        }
        PointF p = pointAt(plot, mDataSource.get(series), anchor.getDataChildID());
        mPaint.setColor(anchor.getBgColor());
        mPaint.setStrokeWidth(anchor.getLineWidth());
        mPaint.setStyle(anchor.getAreaStyle() == XEnum.DataAreaStyle.FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        float r = POINT_RADIUS * 2;
        switch (anchor.getAnchorStyle()) {
            case CIRCLE:
                canvas.drawCircle(p.x, p.y, r, mPaint);
                break;
            case RECT:
                canvas.drawRect(p.x - r, p.y - r, p.x + r, p.y + r, mPaint);
                break;
            case TOBOTTOM:
                canvas.drawLine(p.x, p.y, p.x, plot.bottom, mPaint);
                break;
            case TORIGHT:
                canvas.drawLine(p.x, p.y, plot.right, p.y, mPaint);
                break;
        }
    }

    private void drawTexts(Canvas canvas, RectF plot) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = mPaint.getTextSize() * 1.5f;
        canvas.drawText(mTitle, mWidth / 2, lineHeight, mPaint);
        canvas.drawText(mSubtitle, mWidth / 2, lineHeight * 2, mPaint);
        canvas.drawText(mAxisTitle.mLowerTitle, mWidth / 2, mHeight - lineHeight / 3, mPaint);
        if (mPlotLegend.mVisible) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            float y = plot.top;
            for (AreaData data : mDataSource) {
                if (data.mKey != null && !data.mKey.isEmpty()) {
                    mPaint.setColor(data.mLineColor);
                    canvas.drawText(data.mKey, plot.right, y += lineHeight, mPaint);
                }
            }
        }
    }

    private RectF plotRect() {
        RectF plot = new RectF(mPadding[0], mPadding[1], mWidth - mPadding[2], mHeight - mPadding[3]);
        return plot.width() > 0 && plot.height() > 0 ? plot : null;
    }

    private int pointCount() {
        int count = mCategories.size();
        for (AreaData data : mDataSource) {
            count = Math.max(count, data.mLinePoint.size());
        }
        return count;
    }

    private double axisMax() {
        double max = mDataAxis.mMax;
        for (AreaData data : mDataSource) {
            for (int j = 0; j < data.mLinePoint.size(); j++) {
                max = Math.max(max, data.valueAt(j));
            }
        }
        return max > 0 ? max : 1;
    }

    private float xAt(RectF plot, int i) {
        int count = pointCount();
        return count > 1 ? plot.left + i * plot.width() / (count - 1) : plot.centerX();
    }

    private PointF pointAt(RectF plot, AreaData data, int j) {
        return new PointF(xAt(plot, j), (float) (plot.bottom - data.valueAt(j) / axisMax() * plot.height()));
    }

    public static class PlotGrid {
        private boolean mHorizontal;
        private boolean mVertical;

        public void showHorizontalLines() {
            mHorizontal = true;
        }

        public void showVerticalLines() {
            mVertical = true;
        }
    }

    public static class Axis {
        private final Paint mTickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean mAxisLine = true;
        private boolean mTickMarks = true;
        private int mTickLabelMargin;
        private double mMax;
        private double mSteps;
        private IFormatterTextCallBack mFormatter;

        public void hideAxisLine() {
            mAxisLine = false;
        }

        public void hideTickMarks() {
            mTickMarks = false;
        }

        public Paint getTickLabelPaint() {
            return mTickLabelPaint;
        }

        public void setTickLabelMargin(int margin) {
            mTickLabelMargin = margin;
        }

        public void setAxisMax(double max) {
            mMax = max;
        }

        public void setAxisSteps(double steps) {
            mSteps = steps;
        }

        public void setLabelFormatter(IFormatterTextCallBack formatter) {
            mFormatter = formatter;
        }
    }

    /** Lines added since the last render are drawn once, in a box over the given point. */
    public static class ToolTip {
        private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<String> mTexts = new ArrayList<>();
        private final List<Paint> mPaints = new ArrayList<>();
        private float mX;
        private float mY;
        private XEnum.DyInfoStyle mStyle = XEnum.DyInfoStyle.CAPRECT;
        private Paint.Align mAlign = Paint.Align.CENTER;

        public Paint getBackgroundPaint() {
            return mBackgroundPaint;
        }

        public void setCurrentXY(float x, float y) {
            mX = x;
            mY = y;
        }

        public void setStyle(XEnum.DyInfoStyle style) {
            mStyle = style;
        }

        public void addToolTip(String text, Paint paint) {
            mTexts.add(text);
            mPaints.add(paint);
        }

        public void setAlign(Paint.Align align) {
            mAlign = align;
        }

        private void draw(Canvas canvas) {
            if (mTexts.isEmpty()) {
                return;
            }
            float pad = 10;
            float width = 0;
            float height = 0;
            for (int i = 0; i < mTexts.size(); i++) {
                width = Math.max(width, mPaints.get(i).measureText(mTexts.get(i)));
                height += mPaints.get(i).getTextSize() * 1.3f;
            }
            float left = mAlign == Paint.Align.CENTER ? mX - width / 2 - pad
                    : mAlign == Paint.Align.RIGHT ? mX - width - 2 * pad : mX;
            RectF box = new RectF(left, mY - height - 3 * pad, left + width + 2 * pad, mY - pad);
            if (mStyle == XEnum.DyInfoStyle.CAPRECT) {
                canvas.drawRoundRect(box, pad, pad, mBackgroundPaint);
            }
            float y = box.top + pad;
            for (int i = 0; i < mTexts.size(); i++) {
                Paint paint = mPaints.get(i);
                y += paint.getTextSize();
                float x = paint.getTextAlign() == Paint.Align.CENTER ? box.centerX()
                        : paint.getTextAlign() == Paint.Align.RIGHT ? box.right - pad : box.left + pad;
                canvas.drawText(mTexts.get(i), x, y, paint);
                y += paint.getTextSize() * 0.3f;
            }
            mTexts.clear();
            mPaints.clear();
        }
    }

    public static class PlotLegend {
        private boolean mVisible = true;

        public void show() {
            mVisible = true;
        }

        public void hide() {
            mVisible = false;
        }
    }

    public static class AxisTitle {
        private String mLowerTitle = "";

        public void setLowerTitle(String title) {
            mLowerTitle = title;
        }
    }
}
