package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout whose swipe and autoRefresh both end in the callback's onRefresh.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshCallback {
        void onRefresh();
    }

    private OnRefreshCallback mCallback;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            if (mCallback != null) {
                mCallback.onRefresh();
            }
        });
    }

    public void setCallback(OnRefreshCallback callback) {
        mCallback = callback;
    }

    /**
     * Shows the spinner and refreshes as if the user had pulled.
     */
    public void autoRefresh() {
        setRefreshing(true);
        if (mCallback != null) {
            mCallback.onRefresh();
        }
    }

    public void closeRefresh() {
        setRefreshing(false);
    }
}
