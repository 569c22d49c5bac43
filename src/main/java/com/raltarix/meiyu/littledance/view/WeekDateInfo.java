package com.raltarix.meiyu.littledance.view;

import java.util.Date;

/**
 * One day of WeekView: its label, its date and whether it is the selected day.
 */
public class WeekDateInfo {
    private String weekStr;
    private Date date;
    private boolean checked;

    public WeekDateInfo(String weekStr, Date date, boolean checked) {
        this.weekStr = weekStr;
        this.date = date;
        this.checked = checked;
    }

    public String getWeekStr() {
        return weekStr;
    }

    public Date getDate() {
        return date;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
