/*
 * A FrameLayout subclass that adds only the three standard view constructors, each passing
 * straight to the superclass.
 */
package com.lantanex.recordlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 录制视图可封装录制布局
 */
public class RecordView extends FrameLayout {
    private Context mContext;

    public RecordView(Context context) {
        super(context);

    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
