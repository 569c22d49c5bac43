/*
 * Inflates fragment_circle once, keeps the root view for later onCreateView calls, and does no
 * further setup in initViews.
 */
package com.raltarix.meiyu.littledance.found;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;

/**
 * 发现：圈子
 */
public class CircleFragment extends BaseFragment {

    /**
     * Cached root; inflation happens only while this is null.
     */
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_circle, container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
    }
}
