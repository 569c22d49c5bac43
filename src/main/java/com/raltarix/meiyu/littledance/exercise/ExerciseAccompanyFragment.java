/*
 * Pairs a week strip with a pager that holds one ExerciseSmallFragment per day in the strip, each
 * given that day's date. Swiping the pager moves the strip's selection through changeWeekIndex.
 * Picking a day in the strip calls selectDate, which turns the pager to the same index. Both
 * directions rely on page i and strip entry i being the same day.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.view.WeekDateInfo;
import com.raltarix.meiyu.littledance.view.WeekView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExerciseAccompanyFragment extends BaseFragment implements WeekView.SelectDayCallback {

    private View view;

    private WeekView mWeekView;

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first inflated view is kept and returned on later calls instead of being inflated
        // again.
        if(view != null)return view;
        view = inflater.inflate(R.layout.fragment_exercise_accompany, container, false);
        return view;
    }

    /**
     * Appends one fragment per WeekDateInfo in strip order, so fragment index i matches strip
     * entry i. Every call adds a full new set to fragments.
     */
    public void initFragments(){
        List<WeekDateInfo> list = mWeekView.getDataSource();
        for(WeekDateInfo weekDateInfo : list){
            ExerciseSmallFragment fragment = new ExerciseSmallFragment();
            Date date = weekDateInfo.getDate();
            fragment.setValue(date);
            fragments.add(fragment);
        }
    }

    @Override
    public void initViews() {
        mWeekView = (WeekView) view.findViewById(R.id.week_view);
        mWeekView.setCallback(this);

        // Runs before the pager adapter is built, so the pager starts with a page for every day in
        // the strip.
        initFragments();

        mViewPager = (ViewPager) view.findViewById(R.id.vp);

        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 0, fragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip's highlighted day in step with a swipe.
                mWeekView.changeWeekIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void selectDate(int position) {
        mViewPager.setCurrentItem(position);
    }
}
