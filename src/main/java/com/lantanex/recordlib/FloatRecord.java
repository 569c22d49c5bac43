/*
 * A floating, draggable form of the recorder surface. On each touch it records the finger's
 * position on the screen and its offset inside the view, with screen y reduced by the status bar
 * height. On every move it works out the view's new top-left corner from those values. It writes
 * that corner into the shared RecordConfig float rect and passes it to the registered Callback.
 * The status bar height is looked up once through reflection and then cached.
 */
package com.lantanex.recordlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 浮空的录制视图
 * @notice tonuch事件：up 与down的 x,y 相等，认为无效点击
 */

public class FloatRecord extends RecorderImpl implements Recorder, View.OnClickListener {

    /**
     * 系统状态栏高度
     */
    private int mStatusBarHeight;

    /**
     * 屏幕上x轴的即时位置
     */
    private float mXInScreen;
    /**
     * 屏幕上y轴的即时位置
     */
    private float mYInScreen;

    /**
     * 按下时屏幕上x轴的即时位置
     */
    private float mXDownInScreen;
    /**
     * 按下时屏幕上y轴的即时位置
     */
    private float mYDownInScreen;
    /**
     * 在视图上x轴的即时位置
     */
    private float mXInView;
    /**
     * 在视图上y轴的即时位置
     */
    private float mYInView;
    /**
     * Receives each new position from updateViewPosition; while it is null, positions go only to
     * the config rect.
     */
    private Recorder.Callback mControllerCallback;

    public FloatRecord(Context context) {
        super(context);
        initView(context);
    }

    public FloatRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatRecord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

    }

    public void setCallback(Recorder.Callback callback) {
        mControllerCallback = callback;
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }

    /**
     * Returns true for every event, so having taken ACTION_DOWN the view keeps getting the MOVE
     * and UP events of the same gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                mXInView = event.getX();
                mYInView = event.getY();
                // The down position is kept apart from the current one so the up branch can
                // compare them; both start equal, and only ACTION_MOVE changes the current one.
                mXDownInScreen = event.getRawX();
                mYDownInScreen = event.getRawY() - getStatusBarHeight();
                mXInScreen = event.getRawX();
                mYInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: raw (500, 800), status bar 60, touched at (40, 30) inside the view
                // gives a new corner of (460, 710).
                mXInScreen = event.getRawX();
                mYInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候，需要更新视图的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:


                // Exact float comparison: any movement reported after down makes this false.
                if (mXDownInScreen == mXInScreen && mYDownInScreen == mYInScreen){
                    //无响应

                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // Zero means not yet looked up. A failed lookup leaves it at 0, so the lookup is tried
        // again on the next call and y values stay raw until then.
        if (mStatusBarHeight == 0) {
            try {
                // Gets the platform's internal resource id for the status bar height by
                // reflection, then turns it into pixels with this view's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                mStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mStatusBarHeight;
    }

    /**
     * 更新视图的位置。
     */
    private void updateViewPosition() {
        int x = (int) (mXInScreen - mXInView);
        int y = (int) (mYInScreen - mYInView);
        RecordConfig.FloatRect rect = RecordConfig.getInstance().floatViewRect;
        // The shared rect may be null, and then only the callback hears of the move.
        if (rect !=null){
            rect.x = x;
            rect.y = y;
        }
        if (mControllerCallback !=null){
            mControllerCallback.onFloatPositionChange(x,y);
        }
    }

}
