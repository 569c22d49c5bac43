/*
 * Hosts ZxwPaster views in a FrameLayout; when one is tapped it becomes editable and all the
 * others become non-editable.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ZxwGraphicsLayout extends FrameLayout implements View.OnClickListener {
	public ZxwGraphicsLayout(Context context) {
		this(context, null);
	}

	public ZxwGraphicsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZxwGraphicsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void addGraph(ZxwPaster view) {
		addView(view); // 添加到view里面
		// The layout itself handles the child's clicks, replacing any click listener set on that
		// child earlier.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int count = getChildCount();
		// Children that are not ZxwPaster are skipped; each paster is editable only if it is the
		// clicked view.
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view instanceof ZxwPaster) {
				ZxwPaster ggView = (ZxwPaster) view;
				ggView.setEditable(view == v);
			}
		}
	}
}
