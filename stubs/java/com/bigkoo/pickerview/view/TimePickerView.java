// Stand-in for the picker library's date picker: year/month/day/hour/minute/second wheels kept within a range.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private final Calendar mStart;
    private final Calendar mEnd;
    private Calendar mSelected;

    public TimePickerView(PickerOptions options) {
        super(options);
        mStart = options.startDate != null ? options.startDate : day(1900, 0, 1);
        mEnd = options.endDate != null ? options.endDate : day(2100, 11, 31);
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i] = addWheel(options.labels != null ? options.labels[i] : null);
            mWheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> select(fromWheels()));
            setWheelVisible(mWheels[i], options.type[i]);
        }
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        return c;
    }

    @Override
    protected void onShow() {
        if (mSelected == null) {
            mSelected = (Calendar) (mOptions.date != null ? mOptions.date : Calendar.getInstance()).clone();
        }
        select(mSelected);
    }

    private Calendar fromWheels() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mWheels[0].getValue(), mWheels[1].getValue() - 1, 1,
                mWheels[3].getValue(), mWheels[4].getValue(), mWheels[5].getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(mWheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    /** Keeps the date within the range and shows it on the wheels. */
    private void select(Calendar date) {
        if (date.before(mStart)) {
            date = (Calendar) mStart.clone();
        } else if (date.after(mEnd)) {
            date = (Calendar) mEnd.clone();
        }
        date.set(Calendar.MILLISECOND, 0);
        mSelected = date;
        setWheelRange(mWheels[0], mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), date.get(Calendar.YEAR));
        // Months and days always cover their full span, even in the first or last year of the
        // range. A date outside the range snaps back to the bound through the check above, while
        // the library narrows the wheels themselves.
        setWheelRange(mWheels[1], 1, 12, date.get(Calendar.MONTH) + 1);
        setWheelRange(mWheels[2], 1, date.getActualMaximum(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_MONTH));
        setWheelRange(mWheels[3], 0, 23, date.get(Calendar.HOUR_OF_DAY));
        setWheelRange(mWheels[4], 0, 59, date.get(Calendar.MINUTE));
        setWheelRange(mWheels[5], 0, 59, date.get(Calendar.SECOND));
    }

    @Override
    protected void returnData(View submit) {
        select(fromWheels());
        if (mOptions.timeSelectListener != null) {
            mOptions.timeSelectListener.onTimeSelect(mSelected.getTime(), submit);
        }
    }
}
