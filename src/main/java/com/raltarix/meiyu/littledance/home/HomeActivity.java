/*
 * A fragment that hosts two swipeable child pages under a pair of tab labels and keeps the labels'
 * highlight in step with the visible page. onCreateView inflates the layout once and reuses it.
 * The initViews override then builds the child fragments and wires the ViewPager. initFragments
 * must run before initView, because the adapter takes the list and the child FragmentManager that
 * initFragments fills. Each resume reloads the cached profile JSON from SPUtils into mSelfInfo.
 */
package com.raltarix.meiyu.littledance.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.exercise.ExecJbgongFragment;
import com.raltarix.meiyu.littledance.exercise.ExecKaojiFragment;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseFragment implements View.OnClickListener {
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private FragmentManager fm;
    private TextView tv_jbgong, tv_kaoji;
    private View view;
    private MySelfInfo mSelfInfo;
    /**
     * Page indexes. They match the order in which initFragments adds the fragments.
     */
    public static final int TAB_JIBENGONG = 0;
    public static final int TAB_KAOJI = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching the view in a field means a recreated view hierarchy reuses the same inflated
        // layout and its already-wired listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_home, container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
        initFragments();
        initView();
    }
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        String selfString = SPUtils.getInstance().getString("key_myself_info");
        // With no cached profile, mSelfInfo keeps whatever value it already had.
        if (TextUtils.isEmpty(selfString))
            return;
        try {
            Gson gson = new Gson();
            mSelfInfo = gson.fromJson(selfString, MySelfInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initFragments() {
        fragments.add(new ExecJbgongFragment());
        fragments.add(new ExecKaojiFragment());
        // The child manager is used because these pages are nested inside this fragment.
        fm = getChildFragmentManager();
    }

    private void initView() {
        tv_jbgong = view.findViewById(R.id.tv_jbgong);
        tv_kaoji = view.findViewById(R.id.tv_kaoji);
        mViewPager = view.findViewById(R.id.view_pager);
        mAdapter = new ViewPagerAdapter(fm, 0, fragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                highlightTextview(tv_jbgong, position == TAB_JIBENGONG);
                highlightTextview(tv_kaoji, position == TAB_KAOJI);
            }

        });
        tv_jbgong.setOnClickListener(this);
        tv_kaoji.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_jbgong:
                // Tapping the label of the page already shown does nothing.
                if (mViewPager.getCurrentItem() == TAB_JIBENGONG) {
                    return;
                }
                mViewPager.setCurrentItem(TAB_JIBENGONG);
                highlightTextview(tv_jbgong, true);
                highlightTextview(tv_kaoji, false);
                break;
            case R.id.tv_kaoji:
                if (mViewPager.getCurrentItem() == TAB_KAOJI) {
                    return;
                }
                mViewPager.setCurrentItem(TAB_KAOJI);
                highlightTextview(tv_jbgong, false);
                highlightTextview(tv_kaoji, true);
                break;
        }

    }

    private void highlightTextview(TextView textView, boolean highlight) {
        // The selected label gets titleNormalTextColor, an underline background and bold type. The
        // other label gets normalTextColor, no background and normal weight.
        int highlightColor = getResources().getColor(R.color.titleNormalTextColor);
        int normalColor = getResources().getColor(R.color.normalTextColor);


        textView.setTextColor(highlight ? highlightColor : normalColor);
        if (highlight) {
            textView.setBackgroundResource(R.drawable.layer_text_underline);
        } else {
            textView.setBackground(null);
        }
        textView.setTypeface(null, highlight ? Typeface.BOLD : Typeface.NORMAL);
    }
}
