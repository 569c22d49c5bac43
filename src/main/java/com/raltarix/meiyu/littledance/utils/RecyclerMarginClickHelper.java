/*
 * Detects single taps on empty RecyclerView space and reports them to the listener, passing the
 * RecyclerView as the clicked view.
 */
package com.raltarix.meiyu.littledance.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 点击 RecyclerView 中没有子项的空白处
 */
public class RecyclerMarginClickHelper {

    public static void setOnMarginClickListener(final RecyclerView recyclerView, final View.OnClickListener listener) {
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // findChildViewUnder returns null when no item view lies under the touch
                        // point, which includes gaps between items and the area after the last
                        // item.
                        if (recyclerView.findChildViewUnder(e.getX(), e.getY()) == null) {
                            listener.onClick(recyclerView);
                            return true;
                        }
                        return false;
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Every event goes to the detector for tap recognition, but returning false never
                // intercepts, so item clicks and scrolling work as before.
                detector.onTouchEvent(e);
                return false;
            }
        });
    }
}
