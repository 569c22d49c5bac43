/*
 * A fragment that inflates fragment_myself once and returns the same cached view from every later
 * onCreateView call. Its initViews override does no setup.
 */
package com.raltarix.meiyu.littledance.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;

public class MySelfFragment extends BaseFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_myself, container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
    }

}
