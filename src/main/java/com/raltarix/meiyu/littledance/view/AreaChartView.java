/*
 * Draws the minutes of a list of ZheXianInfo entries as a gradient-filled line area chart with
 * XCL-Charts, and reports the time range of a tapped point. refreshChart copies the list and
 * rebuilds the labels and the single data series in place, because the chart holds references to
 * those same lists. Each constructor configures the chart and starts a thread that animates the
 * right padding over eight frames. The last frame turns on titles, the wider click range, the
 * focus highlight and the anchor points. A tap on ACTION_UP looks up the nearest point, shows a
 * tooltip with its minutes, and passes that entry's start and end to the Callback.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.raltarix.meiyu.littledance.my.exercise.model.ZheXianInfo;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.AreaChart;
import org.xclcharts.chart.AreaData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.AnchorDataPoint;

public class AreaChartView extends DemoView implements Runnable {
    private String TAG = "AreaChart01View";
    private AreaChart chart = new AreaChart();
    /**
     * Handed to the chart by reference in chartRender, so refreshes must clear and refill these
     * lists rather than replace them.
     */
    private LinkedList<String> mLabels = new LinkedList<String>();
    private LinkedList<AreaData> mDataset = new LinkedList<AreaData>();
    private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The view's own copy of the last refreshed list. The index stored in each data point maps
     * back into it.
     */
    private List<ZheXianInfo> zheXianInfos = new ArrayList<>();
    private Callback mCallback;

    public AreaChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AreaChartView(Context context) {
        super(context);
        initView();
    }

    public AreaChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The chart is configured before the animation thread starts, so the first animated frame
        // already has its axes and data lists.
        chartRender();
        //綫程实现交互动画
        new Thread(this).start();//线程开始，调用这个类的run方法
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        chart.setChartRange(w, h);
    }


    // 为了执行下面的run方法
    @Override
    public void run() {
        try {
            chartAnimation();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    private void chartRender() {
        try {
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            int[] ltrb = getBarLnDefaultSpadding();
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
            //设置标签
            chart.setCategories(mLabels);
            //设置数据源
            chart.setDataSource(mDataset);
            //直线模式
            chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEELINE);
            //显示网格刻度展示
            chart.getPlotGrid().showHorizontalLines();
            chart.getPlotGrid().showVerticalLines();
            //隐藏Axis线
            chart.getDataAxis().hideAxisLine();
            chart.getDataAxis().hideTickMarks();
            chart.getCategoryAxis().hideAxisLine();
            chart.getCategoryAxis().hideTickMarks();
            //设置透明度
            chart.setAreaAlpha(200);
            chart.getCategoryAxis().setTickLabelMargin(Tips.dp2px(10));

            chart.getDataAxis().getTickLabelPaint().setTextSize(Tips.sp2px(10));
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(Tips.sp2px(10));

            //点击tip
            chart.ActiveListenItemClick();

            //点击提示框
            //extPointClickRange(10)是用于扩展默认X轴所以节点点击的相应范围
            //算法为：默认前后自动查找相隔最小的轴上面两点距离，然后除以2，再在结果上加上10（即你设置的值）
            chart.extPointClickRange(5);
            // The axis passes tick labels as strings. They are parsed and printed with no
            // decimals, and DecimalFormat rounds half to even, so "12.5" shows as 12 and "13.5"
            // shows as 14.
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    Double tmp = Double.parseDouble(value);
                    DecimalFormat df = new DecimalFormat("#0");
                    String label = df.format(tmp).toString();
                    return label;
                }
            });
            chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
                @Override
                public String doubleFormatter(Double value) {
                    DecimalFormat df = new DecimalFormat("#0");
                    return df.format(value).toString();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Each point is {minutes, list index}, and the index is read back on a tap. The axis maximum
     * rounds up to the next hundred strictly above the largest value, split into five steps: a
     * maximum of 250 gives 300 with steps of 60, 300 gives 400 with steps of 80, and an empty list
     * gives 100 with steps of 20.
     */
    private void chartDataSet(List<ZheXianInfo> zheXianInfos) {
        List dot = new LinkedList<Double[]>();
        int maxMinutes = 0;
        for (int i = 0; i < zheXianInfos.size(); i++) {
            int minutes = zheXianInfos.get(i).getMinutes();
            Double[] points = new Double[]{
                    (double) minutes, (double) i,
            };
            dot.add(points);
            maxMinutes = Math.max(minutes, maxMinutes);
        }
        maxMinutes = (maxMinutes / 100 + 1) * 100;
        chart.getDataAxis().setAxisMax(maxMinutes);
        chart.getDataAxis().setAxisSteps(maxMinutes / 5);


        AreaData areadata1 = new AreaData("", dot, Color.parseColor("#FFC26E"), Color.parseColor("#FFFCEC"));
        areadata1.setApplayGradient(true);//是否应用过度色（渐变填充）
        areadata1.setAreaBeginColor(Color.parseColor("#FFC26E"));
        areadata1.setAreaEndColor(Color.WHITE);
        // Only one series is ever kept, so a tapped record's data ID always refers to this entry.
        mDataset.clear();
        mDataset.add(areadata1);
    }

    public void refreshChart(List<ZheXianInfo> zheXianInfos) {
        this.zheXianInfos.clear();
        // Labels and data are both built from the copy, so later changes to the caller's list do
        // not affect the chart.
        this.zheXianInfos.addAll(zheXianInfos);
        chartLabels(this.zheXianInfos);
        chartDataSet(this.zheXianInfos);
        invalidate();
    }

    private void chartLabels(List<ZheXianInfo> zheXianInfos) {
        mLabels.clear();
        for (int i = 0; i < zheXianInfos.size(); i++) {
            String txt = zheXianInfos.get(i).getTxt();
            // Only the first category label carries the minutes unit, so it appears once along the
            // axis.
            if (i == 0) {
                txt = "分钟 " + txt;
            }
            mLabels.add(txt == null ? "" : txt);
        }
    }

    @Override
    public void render(Canvas canvas) {
        try {
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    //------------- 触发处理 ----------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this view, and the point lookup
        // runs only when the finger lifts.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            triggerClick(event.getX(), event.getY());
        }
        return true;
    }

    //触发监听
    private void triggerClick(float x, float y) {

        // Null means the tap hit no data point within the click range.
        PointPosition record = chart.getPositionRecord(x, y);
        if (null == record) {
            return;
        }

        List linePoint = mDataset.get(record.getDataID()).getLinePoint();
        // The child ID is the point's position in the series, and the stored Double array is
        // {minutes, index} as built in chartDataSet.
        Double[] doubles = (Double[]) linePoint.get(record.getDataChildID());

        //1、先设定ToolTip展示框的参数
        float r = record.getRadius();
        PointF pCenter = record.getPosition();//图标的中心位置坐标

        // The focus ring is drawn at one and a half times the point's radius.
        chart.showFocusPointF(record.getPosition(), r + 0.5f * r);
        /***
         * 3、用画笔在Canvas上画出折线坐标点图形（实心圆）
         * 也可以用paint绘出自已想要意思的图形
         */
        //设置画笔的颜色
        chart.getFocusPaint().setStrokeWidth(3.0f);
        chart.getFocusPaint().setColor(Color.RED);
        chart.getFocusPaint().setTextAlign(Paint.Align.CENTER);
        mPaintTooltips.setColor(Color.YELLOW);

        //第一个框体
        chart.getToolTip().getBackgroundPaint().setColor(Color.GRAY);
        chart.getToolTip().setCurrentXY(pCenter.x, pCenter.y);
        chart.getToolTip().setStyle(XEnum.DyInfoStyle.CAPRECT); //设置为框形
        chart.getToolTip().addToolTip("练习时间:" + doubles[0].intValue() + "分钟", mPaintTooltips);
        chart.getToolTip().setAlign(Paint.Align.CENTER);//文本居中显示
        invalidate();

        // The callback is skipped silently when the list is empty, the stored index is outside it,
        // or the entry has no time range.
        if (mCallback != null) {
            if (zheXianInfos.isEmpty()) {
                return;
            }

            int index = doubles[1].intValue();
            if (index >= zheXianInfos.size()) {
                return;
            }

            ZheXianInfo zheXianInfo = zheXianInfos.get(index);
            ZheXianInfo.TimeBetween timeBetween = zheXianInfo.getTime_between();
            if (timeBetween == null) {
                return;
            }

            mCallback.onChecked(timeBetween.getStart(), timeBetween.getEnd());
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    //------------------------------------------
    //动画特效
    private void chartAnimation() {
        try {
            chart.getPlotLegend().hide();
            int ltrb[] = getBarLnDefaultSpadding();
            int sleepTime = 100;//间隔时长
            for (int i = 8; i > 0; i--) {
                Thread.sleep(sleepTime);
                chart.setPadding(ltrb[0], ltrb[1], ltrb[2] * i, ltrb[3]);
                //最后一帧设置标题与标注点
                if (1 == i) {
                    drawTitle();
                }
                //调用View的postInvalidate()方法，使图表所在的线程刷新,当然也可以调用invalidate()方法
                this.postInvalidate();
            }
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    //设置标题、点击监听与标注点
    private void drawTitle() {
        // Blank titles keep the title areas empty. The legend, hidden at the start of the
        // animation, is shown again here.
        chart.setTitle("");
        chart.addSubtitle("");
        chart.getAxisTitle().setLowerTitle("");
        chart.getPlotLegend().show();
        //激活点击监听
        chart.ActiveListenItemClick();

        //扩展默认X轴所以节点点击的相应范围
        //算法为：默认前后自动查找相隔最小的轴上面两点距离，然后除以2，再在结果上加上30（即你设置的值）
        chart.extPointClickRange(30);
        //设置高亮等显示
        chart.showClikedFocus();

        List<AnchorDataPoint> mAnchorSet = new ArrayList<AnchorDataPoint>();

        //设置标注图标的样式
        AnchorDataPoint ap1 = new AnchorDataPoint(1, 3, XEnum.AnchorStyle.CIRCLE);
        ap1.setBgColor(Color.GRAY);
        ap1.setAnchorStyle(XEnum.AnchorStyle.CIRCLE);

        //设置标注图标的样式
        AnchorDataPoint ap2 = new AnchorDataPoint(1, 4, XEnum.AnchorStyle.CIRCLE);
        ap2.setBgColor(Color.RED);
        ap2.setAnchorStyle(XEnum.AnchorStyle.RECT);
        ap2.setAreaStyle(XEnum.DataAreaStyle.STROKE);


        //设置标注垂直式样
        AnchorDataPoint ap3 = new AnchorDataPoint(2, 2, XEnum.AnchorStyle.TOBOTTOM);
        ap3.setBgColor(Color.YELLOW);
        ap3.setLineWidth(15);

        //设置标注垂直式样
        AnchorDataPoint ap4 = new AnchorDataPoint(2, 1, XEnum.AnchorStyle.TORIGHT);
        ap4.setBgColor(Color.WHITE);
        ap4.setLineWidth(15);

        mAnchorSet.add(ap1);
        mAnchorSet.add(ap2);
        mAnchorSet.add(ap3);
        mAnchorSet.add(ap4);
        //设定值
        chart.setAnchorDataPoint(mAnchorSet);
    }

    public interface Callback {
        void onChecked(long start, long end);
    }
}
