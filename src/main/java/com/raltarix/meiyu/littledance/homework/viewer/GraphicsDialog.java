/*
 * Shows a tool panel for a DrawingView, docked to the bottom or to the side, with four pages in a
 * ViewPager: pen settings and three grids of stamp images (faces, arrows, text). A RadioGroup and
 * the pager mirror each other by index, so radioIds, icons and fragments must stay in the same
 * order for that to hold. Callers set a listener, may choose a start page, then call showAt, whose
 * orientation and offsets onStart applies to the window. Pen changes are written straight to the
 * DrawingView, and a picked image is wrapped in a ZxwPaster and handed to the listener.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.DrawingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphicsDialog extends DialogFragment implements GraphicsFragment.GraphClickListener,
        PenTypeFragment.PenStyleClickListener {

    /**
     * Compared with Configuration.ORIENTATION_PORTRAIT in onStart. Any other value selects the
     * right-docked layout, including the default 0 left when show() is called without showAt.
     */
    private int mOrientation;
    /**
     * Window offsets in pixels: mOffsetY is used only in portrait, mOffsetX only otherwise.
     */
    private int mOffsetX, mOffsetY;
    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private RadioGroup group;
    private AddShapeListener mAddShapeListener;

    public void setOnAddShapeListener(AddShapeListener listener) {
        mAddShapeListener = listener;
    }

    public interface AddShapeListener {
        void onNewGraph(ZxwPaster paster);
        void onPenTypeChanged(int iconId);
    }

    private View mRootView;
    private PenTypeFragment penTypeFragment;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index i here, index i of icons and index i of fragments describe the same tab; both
     * listeners translate between tab and page by this position.
     */
    private List<Integer> radioIds = Arrays.asList(R.id.rb_tool,
            R.id.rb_faces, R.id.rb_arrow, R.id.rb_text);
    private List<Integer> icons = Arrays.asList(R.drawable.shape_pen, R.drawable.shape_faces,
            R.drawable.shape_arrow, R.drawable.shape_text);
    private List<RadioButton> radioButtons = new ArrayList<>();

    private DrawingView mDrawingView;
    /**
     * Page shown each time the dialog starts; setCurrentPage keeps it within 0..3.
     */
    private int mPageIndex = 0;

    public GraphicsDialog(DrawingView dv) {
        mDrawingView = dv;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // The base DialogFragment supplies no view here, so the layout is inflated and the tab
        // buttons are wired. radioButtons is cleared first so a second view creation does not
        // append a second set of buttons.
        if ((mRootView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            mRootView = inflater.inflate(R.layout.dialog_drawing_shapes, container, false);
            group = mRootView.findViewById(R.id.graphicsGroup);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button to its page; for example, rb_arrow is index 2 and
                    // shows the arrow grid.
                    mViewPager.setCurrentItem(radioIds.indexOf(checkedId));
                }
            });
            radioButtons.clear();
            for (int i = 0; i < radioIds.size(); i++) {
                radioButtons.add(mRootView.findViewById(radioIds.get(i)));
                setButtonIcon(radioButtons.get(i), icons.get(i));
            }
        }
        // Fragments are rebuilt on every view creation, so the pen page starts from the
        // DrawingView's current action, size and colour.
        initFragments();
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 0, fragments);
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step when the user swipes. Checking a button that is already
                // checked does not fire the group listener again, so the two listeners do not
                // loop.
                radioButtons.get(position).setChecked(true);
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initFragments() {
        fragments.clear();
        penTypeFragment = new PenTypeFragment(mDrawingView.getDrawAction(),
                mDrawingView.getPenSize(), mDrawingView.getPenColor());
        penTypeFragment.setOnPenStyleClickListener(this);
        fragments.add(penTypeFragment);

        // The numbers select the image set in GraphicsFragment: 1 gives faces, 2 gives arrows, and
        // 3 falls through to its text set.
        GraphicsFragment graphicsFragment = new GraphicsFragment(1);
        graphicsFragment.setOnGraphClickListener(this);
        fragments.add(graphicsFragment);
        graphicsFragment = new GraphicsFragment(2);
        graphicsFragment.setOnGraphClickListener(this);
        fragments.add(graphicsFragment);
        graphicsFragment = new GraphicsFragment(3);
        graphicsFragment.setOnGraphClickListener(this);
        fragments.add(graphicsFragment);
    }

    private void setButtonIcon(RadioButton button, int iconId) {
        Drawable drawable = getResources().getDrawable(iconId);
        // setCompoundDrawables uses the drawable's bounds as given, so they are fixed here to a 30
        // dp square; the icon is placed below the button text.
        drawable.setBounds(0, 0, Tips.dp2px(30), Tips.dp2px(30));
        button.setCompoundDrawables(null, null, null, drawable);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Removes the dimming and the default frame background so only the panel shows over the
        // drawing.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.transparent)));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams params = window.getAttributes();
        // In portrait the panel is full width, pinned to the bottom and raised by mOffsetY.
        // Otherwise it takes its content width, is pinned to the right and is shifted in by
        // mOffsetX. With these gravities the offsets count from the bottom and right edges.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((WindowManager.LayoutParams) params).x = 0;
            ((WindowManager.LayoutParams) params).y = mOffsetY;
            ((WindowManager.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).x = mOffsetX;
            ((WindowManager.LayoutParams) params).y = 0;
            ((WindowManager.LayoutParams) params).gravity = Gravity.RIGHT;
        }
        window.setAttributes((WindowManager.LayoutParams) params);
        // onStart runs after onCreateView, so the pager exists here; this applies the page chosen
        // by setCurrentPage.
        mViewPager.setCurrentItem(mPageIndex);
    }

    /**
     * Stores the placement for onStart to read, so these values must be set before show() starts
     * the dialog.
     */
    public void showAt(FragmentManager fm, int orientation, int ox, int oy) {
        mOrientation = orientation;
        mOffsetX = ox;
        mOffsetY = oy;
        show(fm, "dialog");
    }

    public void setCurrentPage(int page) {
        // Out-of-range pages such as 5 or -1 are ignored, and the previous choice stays.
        if (page >= 0 && page <= 3)
            mPageIndex = page;
    }

    @Override
    public void onGraphClicked(int resourceId) {
        // With no listener the click is dropped and no ZxwPaster is created.
        if (mAddShapeListener != null) {
            ZxwPaster paster = new ZxwPaster(getContext());
            paster.setEditable(false);
            paster.setImageResource(resourceId);
            paster.setFrameColor(Color.WHITE);
            mAddShapeListener.onNewGraph(paster);
        }
    }

    @Override
    public void onPenStyleChanged(int action, int color, int size) {
        // The DrawingView is updated even when no listener is set.
        mDrawingView.setDrawAction(action);
        mDrawingView.setPenColor(color);
        mDrawingView.setPenSize(size);
        if (mAddShapeListener != null) {
            int resId = penTypeFragment.getPenIcon(action);
            // Only a positive id from getPenIcon is reported to the listener.
            if (resId > 0) mAddShapeListener.onPenTypeChanged(resId);
        }
    }
}
