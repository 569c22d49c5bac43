/*
 * A base fragment that calls the subclass's initViews only on the first onViewCreated of each
 * instance. Later view recreations skip it because mViewsInited stays true.
 */
package com.raltarix.meiyu.littledance.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private boolean mViewsInited;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 子类缓存 view 并在 initViews 中添加子页面, 每个实例只初始化一次
        if (!mViewsInited) {
            mViewsInited = true;
            initViews();
        }
    }

    public abstract void initViews();
}
