/*
 * Wraps a year-month-day wheel picker that opens as a bottom dialog and reports the chosen date as
 * a string formatted by TimeUtils. The picker is built on the first show and reused afterwards, so
 * later shows keep the last state. The caller receives a selection only through
 * SelectDateCallback.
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
import com.raltarix.meiyu.littledance.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class TimePickerDialog {
    private Context mContext;

    private TimePickerView pvTime;

    private SelectDateCallback callback;

    public TimePickerDialog(Context context) {
        mContext = context;
    }

    public void show() {
        // Lazy build: the picker and its resources are created only on the first show.
        if (pvTime == null) {
            initPicker();
        }
        pvTime.show();
    }

    public void setCallback(SelectDateCallback callback) {
        this.callback = callback;
    }

    private void initPicker() {
        // The picker opens on the current date.
        Calendar selectedDate = Calendar.getInstance();

        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so set(1970, 1, 1) means 1 February 1970, and the end
        // below means 1 February 2050; the time fields keep the current time.
        startDate.set(1970, 1, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 1, 1);

        pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // With no callback the selection is dropped, and the date is formatted only when
                // there is a receiver.
                if (callback != null) {
                    String selectDate = TimeUtils.date2String(date, TimeUtils.DEFAULT_FORMAT_TWO);
                    callback.selectDate(selectDate);
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(16)
                .setTitleSize(16)
                .setTitleText("选择你的生日")
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(mContext.getResources().getColor(R.color.gray))
                .setSubmitColor(mContext.getResources().getColor(R.color.mainTextColor))
                .setCancelColor(mContext.getResources().getColor(R.color.normalTextColor))
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(mContext.getResources().getColor(R.color.wheel_view_title))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isDialog(true)

                .setLineSpacingMultiplier(2.1f)
                .isAlphaGradient(true)
                .build();

        Dialog mDialog = pvTime.getDialog();

        // Stretches the dialog's container to full width at the bottom with no side margins, then
        // sets the window's slide animation and dim.
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window window = mDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                window.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                window.setDimAmount(0.3f);
            }
        }
    }

    public interface SelectDateCallback {
        void selectDate(String selectDate);
    }
}
