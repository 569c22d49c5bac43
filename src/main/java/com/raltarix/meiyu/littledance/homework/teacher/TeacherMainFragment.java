/*
 * Hosts the teacher's two pages, day-by-day and homework, in a ViewPager with two tab labels.
 * selectDayDay keeps the tabs and the current page matched whether the user taps a tab or swipes.
 * The right icon opens EditHomeworkActivity to create a homework. When that returns success, the
 * homework page is refreshed, but only if it is visible. A popup of four fixed period options
 * records the chosen id in mPeriodId and updates the drop-down label.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.my.good_friends.PopGroupsAdapter;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师端的作业列表
 *
 */
public class TeacherMainFragment extends BaseFragment implements View.OnClickListener {
    
    
    /**
     * The request code for creating a homework, matched in onActivityResult.
     */
    public static final int ACTIVITY_NEWHOMEWORK_REQ = 0x1021; // 新建作业
    
    /**
     * The cached root view, inflated once in onCreateView and reused after that.
     */
    private View view;
    private ViewPager mViewPager;
    private TextView mDayDayTv;
    private TextView mHomeworkTv;
    private PopupWindow popWindow;
    
    private TextView mDropdownTv;
    
    private PopGroupsAdapter groupAdapter;
    
    /**
     * The chosen period option id; it starts at 0, the id of the first popup option.
     */
    private int mPeriodId = 0;
    
    /**
     * List order sets the page order: index 0 is the day page and index 1 is the homework page,
     * which onPageSelected and onClick rely on.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TeacherDayDayFragment dayFragment;
    private TeacherHomeworkFragment hwkFragment;
    
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_teacher_main, container, false);
        }
        return view;
    }
    
    /**
     * Appends both pages, so it must run before the pager adapter is built from fragments.
     */
    public void initFragments() {
        dayFragment = new TeacherDayDayFragment();
        hwkFragment = new TeacherHomeworkFragment();
        fragments.add(dayFragment);
        fragments.add(hwkFragment);
    }
    
    @Override
    public void initViews() {
        initFragments();
        mViewPager = view.findViewById(R.id.view_pager);
        // Child pages are managed by getChildFragmentManager because they live inside this
        // fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), 0, fragments);
        mViewPager.setAdapter(adapter);
    
        mDayDayTv = view.findViewById(R.id.tv_day_day);
        mHomeworkTv = view.findViewById(R.id.tv_homework);
        
        mDayDayTv.setOnClickListener(this);
        mHomeworkTv.setOnClickListener(this);
        view.findViewById(R.id.iv_right).setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe restyles the tabs the same way a tab click does, by page index.
                if (position == 0) {
                    selectDayDay(true);
                } else if (position == 1) {
                    selectDayDay(false);
                }
            }
        });
        
        
        
        groupAdapter = new PopGroupsAdapter();
        groupAdapter.setAnimationEnable(true);
        // The adapter is built once here and reused by every popup that initPopWindow opens.
        groupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                GroupInfo item = groupAdapter.getData().get(position);
                int periodId = item.getId();
                // The label changes only when a different period is chosen; the popup is closed
                // either way.
                if (mPeriodId != periodId) {
                    mPeriodId = periodId;
                    mDropdownTv.setText(item.getTag_name());
                }
                popWindow.dismiss();
               
            }
        });
        
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                Intent intent = new Intent();
                intent.putExtra("hwkId", 0);
                intent.setClass(getActivity(), EditHomeworkActivity.class);
                // hwkId 0 asks the editor for a new homework, while TeacherHomeworkFragment passes
                // an existing id.
                startActivityForResult(intent, ACTIVITY_NEWHOMEWORK_REQ);
                break;
    
            case R.id.tvDropdown:
                initPopWindow(v);
                break;
    
            case R.id.tv_day_day:
                selectDayDay(true);
                // setCurrentItem also fires onPageSelected when the page changes, which repeats
                // the same styling without harm.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_homework:
                selectDayDay(false);
                mViewPager.setCurrentItem(1);
                break;
    
        }
    }
    
    private void selectDayDay(boolean isDayDay) {
    
        // getActivity() is used without a null check, so this is only called while the fragment is
        // attached.
        int selectText = getActivity().getResources().getColor(R.color.titleNormalTextColor);
        int normalText = getActivity().getResources().getColor(R.color.normalTextColor);
    
        // The selected tab gets the title colour, bold type and the underline background; the
        // other tab is reset to normal colour and type with no background.
        mDayDayTv.setTextColor(isDayDay ? selectText : normalText);
        mDayDayTv.setTypeface(null, isDayDay ? Typeface.BOLD : Typeface.NORMAL);
    
        mHomeworkTv.setTextColor(isDayDay ? normalText : selectText);
        mHomeworkTv.setTypeface(null, !isDayDay ? Typeface.BOLD : Typeface.NORMAL);
        
        if (isDayDay) {
            mDayDayTv.setBackgroundResource(R.drawable.layer_text_underline);
            mHomeworkTv.setBackground(null);
        } else {
            mHomeworkTv.setBackgroundResource(R.drawable.layer_text_underline);
            mDayDayTv.setBackground(null);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The homework page refreshes only for ACTIVITY_NEWHOMEWORK_REQ with result code 4097 and
        // extra "result" equal to 1 (-1 if absent).
        if (requestCode == ACTIVITY_NEWHOMEWORK_REQ &&
                resultCode == 4097) {
            if (null == data) {
                return;
            }
        
            int result = data.getIntExtra("result", -1);
            if (result == 1) {
                // A hidden homework page is skipped, so its views are only touched while it is
                // visible.
                if (hwkFragment.isVisible()) {
                    hwkFragment.onRefresh();
                }
            }
        }
    }
    
    /**
     * Builds a new popup on each call, anchored under the given view and reusing groupAdapter for
     * the option rows.
     */
    private void initPopWindow(View view) {
        
        // 加载布局
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_popup_period, null, false);
        
        // 数据填充
        List<GroupInfo> list = new ArrayList<>();
        // Each option uses its position as its id, 0 to 3, and that id becomes mPeriodId on
        // selection.
        list.add(new GroupInfo(0, "全部数据", 0));
        list.add(new GroupInfo(1, "最近3天", 0));
        list.add(new GroupInfo(2, "最近一周", 0));
        list.add(new GroupInfo(3, "最近半月", 0));
        
        // 创建popWindow
        int height = 60 + 118 * Math.min(6, list.size());
        // The width is fixed at 400 px; the last argument makes the popup focusable.
        popWindow = new PopupWindow(contentView, 400, height, true);
        
        
        RecyclerView rvGroups = contentView.findViewById(R.id.rv_groups);
        rvGroups.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvGroups.setAdapter(groupAdapter);
        // setNewInstance replaces whatever options an earlier popup left in the shared adapter.
        groupAdapter.setNewInstance(list);
        groupAdapter.notifyDataSetChanged();
        
        // 设置popupwindow的显示和隐藏效果
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        // Returning false lets each touch reach the popup's own views; a transparent background is
        // then set so touches outside can close the window.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });
        // 就是说下拉区域在popwindow，不在才会消失.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 在popWindow的坐标并不在左上角
        int xoff = -180;
        int yoff = 0;
        // xoff -180 shifts the popup 180 px left of the anchor's left edge, and yoff 0 places it
        // right under the anchor.
        popWindow.showAsDropDown(view, xoff, yoff);
        
        
    }
    
}
