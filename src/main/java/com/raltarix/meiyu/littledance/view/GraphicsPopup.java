/*
 * Shows a popup from the drawing-shapes layout, whose view pager is meant to hold two
 * GraphicsFragment pages numbered 0 and 1. The popup is built in the constructor and can be shown
 * next to an anchor, either bottom-centered or right-aligned depending on orientation. dismiss
 * drops the PopupWindow, so the next showPopup builds a fresh one. The context must be a
 * FragmentActivity because its support fragment manager is used for the pages.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.homework.viewer.GraphicsFragment;

import java.util.ArrayList;
import java.util.List;

public class GraphicsPopup {

    private PopupWindow popup;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private Context context;
    private PenStyleCallback mCallback;
    private List<Fragment> fragments = new ArrayList<>();

    public GraphicsPopup(Context context) {
        this.context = context;
        initPopup();
    }

    /**
     * A vertical orientation places the popup bottom-centered with a bottom fade, moving y by the
     * popup height plus 10. Any other value aligns it right with a right fade, moving x by the
     * popup width plus 10.
     */
    public void showPopup(View anchor, int orientation, int x, int y) {
        if (popup == null) {
            initPopup();
        }
        if (orientation == LinearLayout.VERTICAL) {
            popup.setAnimationStyle(R.style.AnimationBottomFade);
            popup.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, x, y + popup.getHeight() + 10);
        } else {
            popup.setAnimationStyle(R.style.AnimationRightFade);
            popup.showAtLocation(anchor, Gravity.RIGHT, x + popup.getWidth() + 10, y);
        }
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            // Clearing the reference makes the next showPopup call initPopup again.
            popup = null;
        }
    }

    public void setDrawingCallback(PenStyleCallback callback) {
        mCallback = callback;
    }


    private void initPopup() {
        View fragmentView = LayoutInflater.from(context).inflate(R.layout.dialog_drawing_shapes, null);
        // The final true makes the popup focusable. The touch interceptor returns false, so
        // touches are not consumed and reach the popup normally.
        popup = new PopupWindow(fragmentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Cleared first so rebuilding after a dismiss does not add the two pages again.
        fragments.clear();
        fragments.add(new GraphicsFragment(0));
        fragments.add(new GraphicsFragment(1));
        // Casting the context to FragmentActivity fails for any other context type.
        mAdapter = new ViewPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), 0, fragments);
        mViewPager = fragmentView.findViewById(R.id.view_pager);
    }

    public interface PenStyleCallback {
        /**
         * Each change reports a parent id together with the id of the view that was picked.
         */
        void onPenTypeChanged(int parentId, int viewId);  // 画笔类型发生变化

        void onColorChanged(int parentId, int viewId);    // 颜色变化

        void onBorderChanged(int parentId, int viewId);   // 线条粗细变化
    }
}
