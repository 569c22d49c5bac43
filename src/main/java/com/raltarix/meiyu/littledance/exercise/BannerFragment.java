/*
 * Shows a rounded image banner and turns a tap on a banner into navigation chosen by its redirect
 * type. initViews needs the view field already set; it finds the Banner, wires BannerImageAdapter
 * with a circle indicator and click handling, then gets a BannerViewModel and observes its banner
 * list. Each update clears and refills mBanners, the list handed to the adapter and read by the
 * click handler, then calls notifyDataSetChanged. onCreate also attaches an ExerciseObserver to
 * the fragment's lifecycle.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.exercise.details.video.VideoDetailActivity;
import com.raltarix.meiyu.littledance.home.BannerImageAdapter;
import com.raltarix.meiyu.littledance.home.BannerImageInfo;
import com.raltarix.meiyu.littledance.home.BannerViewModel;
import com.raltarix.meiyu.littledance.live.ActiveActivity;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.web_page.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:banner
 */
public class BannerFragment extends BaseFragment {

    /**
     * Must be non-null before initViews runs, since findViewById is called on it; nothing in this
     * class assigns it.
     */
    protected View view;
    protected BannerViewModel mBannerViewModel;
    protected BannerImageAdapter mBannerImageAdapter;
    protected List<BannerImageInfo> mBanners = new ArrayList<>();
    protected Banner mBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is added in onCreate, so it receives this fragment's lifecycle events from
        // creation onward.
        ExerciseObserver observer = new ExerciseObserver();
        getLifecycle().addObserver(observer);
    }

    @Override
    public void initViews() {
        mBanner = view.findViewById(R.id.banner);
        // Rounds the banner's corners with a 20-pixel radius.
        mBanner.setBannerRound(20f);
        initAdapter();
        initViewModel();
    }

    private void initAdapter() {
        mBannerImageAdapter = new BannerImageAdapter(getActivity(), mBanners);
        mBanner.setAdapter(mBannerImageAdapter)
                .setIndicator(new CircleIndicator(getActivity()))
                .setIndicatorNormalColor(getResources().getColor(R.color.indicatorNormalColor))
                .setIndicatorSelectedColor(getResources().getColor(R.color.indicatorSelectedColor));
        mBanner.addBannerLifecycleObserver(this);

        mBannerImageAdapter.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // Positions are checked against mBanners, the list this handler reads, so a
                // position past its end after a data change is ignored.
                if (position >= mBanners.size()) {
                    return;
                }
                BannerImageInfo imageInfo = mBanners.get(position);
                // Redirect type 0 means no action; a missing item or missing redirect params also
                // end the click.
                if (imageInfo == null || imageInfo.getRedirect_type() == 0) {
                    return;
                }

                BannerImageInfo.Param param = imageInfo.getRedirect_params();
                if (param == null) {
                    return;
                }

                Bundle bundle;
                // Types 1 and 2 pass the id as an Intent extra named lessonId to two preview
                // screens; types 3 and 4 put it in a Bundle under lessonId or id for ActivityTool;
                // type 5 opens the URL with an empty title. Any other type does nothing.
                switch (imageInfo.getRedirect_type()) {
                    case 1: // 练习
                        Intent intent = new Intent();
                        intent.putExtra("lessonId", param.getId());
                        intent.setClass(getActivity(), PreviewExerciseActivity.class);
                        startActivity(intent);
                        break;
                    case 2: // 考级动作

                        intent = new Intent();
                        intent.putExtra("lessonId", param.getId());
                        intent.setClass(getActivity(), PreviewKaojiExerciseActivity.class);
                        startActivity(intent);
                        break;
                    case 3: // 点歌
                        bundle = new Bundle();
                        bundle.putInt("lessonId", param.getId());
                        ActivityTool.startActivity(getActivity(), VideoDetailActivity.class, bundle);
                        break;
                    case 4: // 活动
                        bundle = new Bundle();
                        bundle.putInt("id", param.getId());
                        ActivityTool.startActivity(getActivity(), ActiveActivity.class, bundle);
                        break;
                    case 5: // 外链

                        // An empty or null URL ends the click without opening a page.
                        if (TextUtils.isEmpty(param.getUrl())) {
                            return;
                        }
                        bundle = new Bundle();
                        bundle.putString("url", param.getUrl());
                        bundle.putString("title", "");
                        ActivityTool.startActivity(getActivity(), WebActivity.class, bundle);
                        break;
                }
            }
        });
    }

    private void initViewModel() {
        // NewInstanceFactory builds BannerViewModel through its no-argument constructor, scoped to
        // this fragment.
        mBannerViewModel = new ViewModelProvider(this,
                new ViewModelProvider.NewInstanceFactory())
                .get(BannerViewModel.class);

        mBannerViewModel.getBannerLiveData().observe(this, new Observer<List<BannerImageInfo>>() {
            @Override
            public void onChanged(List<BannerImageInfo> bannerImageInfos) {
                // Clearing first means a null or empty result empties the banner instead of
                // keeping old images.
                mBanners.clear();
                if (bannerImageInfos != null && !bannerImageInfos.isEmpty()) {
                    mBanners.addAll(bannerImageInfos);
                }
                mBannerImageAdapter.notifyDataSetChanged();
            }
        });
    }
}
