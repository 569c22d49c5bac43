/*
 * Hosts two swipeable pages under a pair of header labels: an ArticleFragment for topic 0 and an
 * ExerciseVideoFragment. Tapping a label sets the ViewPager page, and swiping fires
 * onPageSelected. Both paths call selectZixun, so the colour, bold weight and underline follow the
 * page on screen. The child pages are handed to ViewPagerAdapter through the child fragment
 * manager.
 */
package com.raltarix.meiyu.littledance.found;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.exercise.ExerciseVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class FoundFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached root view; inflation happens only while this is null.
     */
    private View view;

    private TextView tv_zixun, tv_program;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    /**
     * Index 0 is the articles page and index 1 the exercise videos, matching the indices used in
     * onClick and onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_found, container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
        tv_zixun = view.findViewById(R.id.tv_zixun);
        tv_zixun.setOnClickListener(this);

        tv_program = view.findViewById(R.id.tv_program);
        tv_program.setOnClickListener(this);

        mViewPager = view.findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 highlights the second label.
                selectZixun(position==0);
            }
        });
        fragments.add(new ArticleFragment(0)) ;
        fragments.add(new ExerciseVideoFragment());

        // BEHAVIOR_SET_USER_VISIBLE_HINT makes FragmentPagerAdapter report page visibility through
        // setUserVisibleHint.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, fragments);
        mViewPager.setAdapter(mAdapter);
    }

    private void selectZixun(boolean bZixun){
        // ss goes to the selected label along with bold text and the underline drawable; the other
        // label gets sf, normal weight and no background.
        int ss = getActivity().getResources().getColor(R.color.titleNormalTextColor);
        int sf = getActivity().getResources().getColor(R.color.normalTextColor);
        tv_zixun.setTextColor(bZixun? ss:sf);
        tv_zixun.setTypeface(null, bZixun ? Typeface.BOLD : Typeface.NORMAL);
        tv_program.setTextColor(bZixun? sf:ss);
        tv_program.setTypeface(null, bZixun ?  Typeface.NORMAL : Typeface.BOLD);

        if(bZixun){
            tv_zixun.setBackgroundResource(R.drawable.layer_text_underline);
            tv_program.setBackground(null);
        }else {
            tv_program.setBackgroundResource(R.drawable.layer_text_underline);
            tv_zixun.setBackground(null);
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_zixun) {
            // Styling is applied here as well as in onPageSelected, which covers a tap on the
            // label of the page already shown.
            selectZixun(true);
            mViewPager.setCurrentItem(0);
        } else if (id == R.id.tv_program) {
            selectZixun(false);
            mViewPager.setCurrentItem(1);
        }
    }
}
