/*
 * Hosts three material browsing pages (image, music and video, at pager indices 0, 1 and 2) in a
 * ViewPager, with a row of tappable tags above it. initViews builds the child pages in that order
 * and wires the tags and the pager's page-change listener, so a tap and a swipe both restyle the
 * tags through selectMaterialTypeTag. When the fragment becomes visible it reads the
 * application-wide favourite-changed bit flags, refreshes only the page currently shown and clears
 * that page's bit. A music play-control callback and play-state updates are passed through to the
 * music page.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyMaterialFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Root view is inflated once and kept, so later onCreateView calls return the same hierarchy
     * instead of inflating again; initViews looks up its children from it.
     */
    private View view;
    private TextView mAudioTag;
    private TextView mImageTag;
    private TextView mVideoTag;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    /**
     * Pager pages in index order; the order filled by initFragments must match the indices used in
     * onClick, selectMaterialTypeTag and the visibility refresh.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private MyMusicMaterialBrowseFragment myMusicMaterialBrowseFragment;
    private MyImageMaterialBrowseFragment myImageMaterialBrowseFragment;
    private MyVideoMaterialBrowseFragment myVideoMaterialBrowseFragment;
    /**
     * Kept so the callback reaches the music page whether setOnMusicPlayControlCallback runs
     * before or after initFragments.
     */
    private MusicPlayControlCallback mMusicPlayControlCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_material, container, false);
        }

        return view;
    }

    // Changed-flag bits: bit 0 image, bit 1 audio, bit 2 video
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the page showing right now is refreshed, and the else-if chain handles at most one
        // page per call; the other pages' bits stay set until those pages are shown.
        int myFavoriteMaterialChangedFlag = ApplicationImpl.getMyFavoriteMaterialChangedFlag();
        if (isVisibleToUser
                && mViewPager != null
                && myFavoriteMaterialChangedFlag != 0) {
            if (mViewPager.getCurrentItem() == 0
                    && myImageMaterialBrowseFragment != null
                    && ((myFavoriteMaterialChangedFlag & 1) == 1)) {
                myImageMaterialBrowseFragment.autoRefresh();
                // Masking with 6 keeps bits 1 and 2 and clears bit 0, so a flag of 7 becomes 6 and
                // audio and video still refresh later.
                myFavoriteMaterialChangedFlag &= 6;
                ApplicationImpl.setMyFavoriteMaterialChangedFlag(myFavoriteMaterialChangedFlag);
            } else if (mViewPager.getCurrentItem() == 1
                    && myMusicMaterialBrowseFragment != null
                    && (((myFavoriteMaterialChangedFlag >> 1) & 1) == 1)) {
                myMusicMaterialBrowseFragment.autoRefresh();
                // Masking with 5 clears only bit 1: 7 becomes 5.
                myFavoriteMaterialChangedFlag &= 5;
                ApplicationImpl.setMyFavoriteMaterialChangedFlag(myFavoriteMaterialChangedFlag);
            } else if (mViewPager.getCurrentItem() == 2
                    && myVideoMaterialBrowseFragment != null
                    && (((myFavoriteMaterialChangedFlag >> 2) & 1) == 1)) {
                myVideoMaterialBrowseFragment.autoRefresh();
                // Masking with 3 clears only bit 2: 7 becomes 3.
                myFavoriteMaterialChangedFlag &= 3;
                ApplicationImpl.setMyFavoriteMaterialChangedFlag(myFavoriteMaterialChangedFlag);
            }
        }
    }

    @Override
    public void initViews() {
        // The page list must be filled before the adapter below is built from it.
        initFragments();
        mAudioTag = view.findViewById(R.id.tag_audio);
        mImageTag = view.findViewById(R.id.tag_image);
        mVideoTag = view.findViewById(R.id.tag_video);
        mAudioTag.setOnClickListener(this);
        mImageTag.setOnClickListener(this);
        mVideoTag.setOnClickListener(this);
        mViewPager = view.findViewById(R.id.view_pager);
        // The child fragment manager is used, so the pages are nested inside this fragment.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 0, fragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tag styling in step when the user swipes instead of tapping a tag.
                selectMaterialTypeTag(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public void initFragments() {
        // Insertion order fixes the page indices: image 0, music 1, video 2. Each page is
        // constructed with false as its select mode.
        myImageMaterialBrowseFragment = new MyImageMaterialBrowseFragment(false);
        fragments.add(myImageMaterialBrowseFragment);

        myMusicMaterialBrowseFragment = new MyMusicMaterialBrowseFragment(false);
        // The callback may still be null at this point; setOnMusicPlayControlCallback forwards a
        // value that arrives later.
        myMusicMaterialBrowseFragment.setOnMusicPlayControlCallback(mMusicPlayControlCallback);
        fragments.add(myMusicMaterialBrowseFragment);

        myVideoMaterialBrowseFragment = new MyVideoMaterialBrowseFragment(false);
        fragments.add(myVideoMaterialBrowseFragment);
    }

    /*
        Highlights the tag of the selected page: text color and bold typeface
     */
    protected void selectMaterialTypeTag(int page) {
        // A page outside 0 to 2 leaves all three tags unchanged.
        int titleNormalTextColor = getResources().getColor(R.color.titleNormalTextColor);
        int normalTextColor = getResources().getColor(R.color.normalTextColor);
        if (page == 0) {
            mImageTag.setTextColor(titleNormalTextColor);
            mAudioTag.setTextColor(normalTextColor);
            mVideoTag.setTextColor(normalTextColor);
            mImageTag.setTypeface(null, Typeface.BOLD);
            mAudioTag.setTypeface(null, Typeface.NORMAL);
            mVideoTag.setTypeface(null, Typeface.NORMAL);
        } else if (page == 1) {
            mAudioTag.setTextColor(titleNormalTextColor);
            mImageTag.setTextColor(normalTextColor);
            mVideoTag.setTextColor(normalTextColor);
            mAudioTag.setTypeface(null, Typeface.BOLD);
            mImageTag.setTypeface(null, Typeface.NORMAL);
            mVideoTag.setTypeface(null, Typeface.NORMAL);
        } else if (page == 2) {
            mVideoTag.setTextColor(titleNormalTextColor);
            mAudioTag.setTextColor(normalTextColor);
            mImageTag.setTextColor(normalTextColor);
            mVideoTag.setTypeface(null, Typeface.BOLD);
            mAudioTag.setTypeface(null, Typeface.NORMAL);
            mImageTag.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tag_image: {
                // The tags are restyled directly rather than left to onPageSelected, because the
                // pager fires that only when the page actually changes.
                selectMaterialTypeTag(0);
                mViewPager.setCurrentItem(0);
                break;
            }
            case R.id.tag_audio: {
                selectMaterialTypeTag(1);
                mViewPager.setCurrentItem(1);
                break;
            }
            case R.id.tag_video: {
                selectMaterialTypeTag(2);
                mViewPager.setCurrentItem(2);
                break;
            }
            default:
                break;
        }
    }

    public void setOnMusicPlayControlCallback(MusicPlayControlCallback musicPlayControlCallback) {
        mMusicPlayControlCallback = musicPlayControlCallback;
        // Before initFragments runs there is no music page yet, and the stored field is applied
        // when the page is created.
        if (myMusicMaterialBrowseFragment != null) {
            myMusicMaterialBrowseFragment.setOnMusicPlayControlCallback(musicPlayControlCallback);
        }
    }

    public void updateMusicPlayState(int broadcastState, int resId) {
        // Does nothing until the music page has been created.
        if (myMusicMaterialBrowseFragment != null) {
            myMusicMaterialBrowseFragment.updateMusicPlayState(broadcastState, resId);
        }
    }
}
