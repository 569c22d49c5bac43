/*
 * A date-and-hour picker for a homework deadline, built with the pickerview library on the first
 * show and reused afterwards. The selectable range runs from the build time to six months later.
 * The chosen Date goes to SelectDateCallback, and the picker's dialog is restyled to slide up
 * full-width from the bottom.
 */
package com.raltarix.meiyu.littledance.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.raltarix.meiyu.littledance.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择作业截止提交时间日期栏
 */
public class HomeworkTimePicker {
    private TimePickerView pvTime;
    private Context mContext;

    private SelectDateCallback callback;

    public HomeworkTimePicker(Context context) {
        mContext = context;
    }

    public void show() {
        // Built only once, so the range and the default selection are fixed at the time of the
        // first show.
        if (pvTime == null)
            initPicker();

        pvTime.show();
    }

    public void setCallback(SelectDateCallback cb) {
        callback = cb;
    }

    private void initPicker() {

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // A picker first built on the 10th of one month offers dates up to the 10th, six months
        // later.
        endDate.add(Calendar.MONTH, 6); // 最大可添加到6个月后


        // The callback field is read when a date is picked, so setCallback can be called before or
        // after show.
        pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override

            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (callback != null) {
                    callback.selectDate(date);
                }
            }

        })
                .setType(new boolean[]{true, true, true, true, false, false})// 显示年月日时
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(16)//滚轮文字大小
                .setTitleSize(16)//标题文字大小
                .setTitleText("作业截止时间")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(mContext.getResources().getColor(R.color.gray))//标题文字颜色
                .setSubmitColor(mContext.getResources().getColor(R.color.mainTextColor))//确定按钮文字颜色
                .setCancelColor(mContext.getResources().getColor(R.color.normalTextColor))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setTitleBgColor(mContext.getResources().getColor(R.color.wheel_view_title))
                .setDate(Calendar.getInstance()) // 默认选中时间
                .setRangDate(startDate, endDate) // 时间范围
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isDialog(true)//是否显示为对话框样式
                .setLineSpacingMultiplier(2.5f) // 行距
                .isAlphaGradient(true) // 渐变
                .build();

        // 显示在底部
        Dialog mDialog = pvTime.getDialog();
        // Guarded because the picker may not provide a dialog; without one, the layout and window
        // changes are skipped.
        if (mDialog != null) {

            // The container fills the width with no side margins and sits at the bottom of the
            // dialog.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            // The slide animation, bottom gravity and 0.3 dim match the look of the exercise
            // commit dialog.
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }


    /**
     * Receives the picked date at hour precision, since minutes and seconds are hidden in the
     * picker.
     */
    public interface SelectDateCallback {
        void selectDate(Date date);
    }
}
