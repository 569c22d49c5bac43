/*
 * Shows a one-row strip of seven day tiles, starting with today, each labelled with a weekday
 * character and its day of month, with at most one tile checked at a time. loadData builds the
 * list once in init, and the grid's span count is taken from its size. A tap or changeWeekIndex
 * moves the check and redraws the strip. A tap also reports the tile's position to the callback,
 * where 0 means today.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekView extends RecyclerView {

  public final static int WEEK_INDEX_DEF = 0;
  /**
   * 24 × 3600 × 1000 = 86,400,000 ms, which fits in an int before it widens to long.
   */
  public final static long DAY_MILLIS = 24 * 3600 * 1000;

  /**
   * Filled once by loadData, in order from today to six days later, and kept for the view's
   * lifetime.
   */
  private List<WeekDateInfo> mDataSource = new ArrayList<>();

  static class MyAdapter extends BaseQuickAdapter<WeekDateInfo, BaseViewHolder> {

    public MyAdapter() {
      super(R.layout.item_week);
    }

    @Override protected void convert(BaseViewHolder helper, WeekDateInfo item) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(item.getDate());
      // The tile shows the day of the month, for example 14, and the weekday character below it.
      helper.setText(R.id.tv_date, String.valueOf(calendar.get(Calendar.DATE)));
      helper.setText(R.id.tv_week, item.getWeekStr());
      RadioButton view = (helper.getView(R.id.tv_date));
      view.setChecked(item.isChecked());
      // The checked tile gets white text and the others get the normal text color.
      view.setTextColor(item.isChecked() ? this.getContext().getResources().getColor(android.R.color.white) : this.getContext().getResources().getColor(R.color.normalTextColor));
    }
  }

  private MyAdapter mAdapter;


  public WeekView(Context context) {
    super(context);
    init();
  }

  public WeekView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public List<WeekDateInfo> getDataSource() {
    return mDataSource;
  }

  /**
   * Today is always labelled with index 0, whatever its weekday. Each following date is the
   * previous one plus DAY_MILLIS, and its label comes from TimeUtils.getWeekIndex mapped through
   * weekIndex2weekString.
   */
  private void loadData() {
    Date date = new Date();
    mDataSource.add(new WeekDateInfo(weekIndex2weekString(WEEK_INDEX_DEF), date, true));

    Date date1 = new Date();
    date1.setTime(date.getTime() + DAY_MILLIS);
    mDataSource.add(new WeekDateInfo(weekIndex2weekString(TimeUtils.getWeekIndex(date1)), date1, false));

    Date date2 = new Date();
    date2.setTime(date1.getTime() + DAY_MILLIS);
    mDataSource.add(new WeekDateInfo(weekIndex2weekString(TimeUtils.getWeekIndex(date2)), date2, false));

    Date date3 = new Date();
    date3.setTime(date2.getTime() + DAY_MILLIS);
    mDataSource.add(new WeekDateInfo(weekIndex2weekString(TimeUtils.getWeekIndex(date3)), date3, false));

    Date date4 = new Date();
    date4.setTime(date3.getTime() + DAY_MILLIS);
    mDataSource.add(new WeekDateInfo(weekIndex2weekString(TimeUtils.getWeekIndex(date4)), date4, false));

    Date date5 = new Date();
    date5.setTime(date4.getTime() + DAY_MILLIS);
    mDataSource.add(new WeekDateInfo(weekIndex2weekString(TimeUtils.getWeekIndex(date5)), date5, false));

    Date date6 = new Date();
    date6.setTime(date5.getTime() + DAY_MILLIS);
    mDataSource.add(new WeekDateInfo(weekIndex2weekString(TimeUtils.getWeekIndex(date6)), date6, false));
  }

  private SelectDayCallback mCallback;

  public void setCallback(SelectDayCallback callback) {
    mCallback = callback;
  }

  /**
   * Checks only the tile at index and unchecks the rest, without calling the callback. An index
   * outside 0–6 leaves no tile checked.
   */
  public void changeWeekIndex(final int index) {
    for (int i = 0; i < mDataSource.size(); i++) {
      WeekDateInfo item = mDataSource.get(i);
      if (i == index) {
        item.setChecked(true);
      } else {
        item.setChecked(false);
        mDataSource.set(i, item);
      }
    }
    mAdapter.setNewInstance( mDataSource);
    mAdapter.notifyDataSetChanged();
  }

  public interface SelectDayCallback {
    void selectDate(int weekIndex);
  }

  private void init() {
    loadData();
    mAdapter = new MyAdapter();

    // loadData has to run first, because the span count equals the list size: seven columns, so
    // all tiles fit in one row.
    setLayoutManager(new GridLayoutManager(getContext(), mDataSource.size()));

    setAdapter(mAdapter);

    mAdapter.setNewInstance(mDataSource);

    mAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The reported value is the tile position and not a weekday: 0 is today and 3 is three
        // days later.
        int weekIndex = 0;
        for (int i = 0; i < mDataSource.size(); i++) {
          WeekDateInfo item = mDataSource.get(i);
          if (i == position) {
            item.setChecked(true);
            weekIndex = i;
          } else {
            item.setChecked(false);
            mDataSource.set(i, item);
          }
        }
        mAdapter.setNewInstance( mDataSource);
        mAdapter.notifyDataSetChanged();

        if (mCallback != null) {
          mCallback.selectDate(weekIndex);
        }
      }
    });
  }

  //0代表当天，1代表周日
  private String weekIndex2weekString(int weekIndex) {
    switch (weekIndex) {
      case 0: {
        return "今";
      }
      case 1: {
        return "日";
      }
      case 2: {
        return "一";
      }
      case 3: {
        return "二";
      }
      case 4: {
        return "三";
      }
      case 5: {
        return "四";
      }
      case 6: {
        return "五";
      }
      case 7: {
        return "六";
      }
    }
    // Any index outside 0–7 falls back to the today label.
    return "今";
  }
}
