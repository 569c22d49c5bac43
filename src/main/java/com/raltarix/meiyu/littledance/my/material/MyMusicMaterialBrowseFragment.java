/*
 * Music page of the material browser, built on the shared browse base with the type string
 * "audio". It loads when initViews runs, and it reloads on becoming visible while bit 1 of the
 * application favourite-changed flag is set. Taps on a row or on its play button open the play
 * control panel through MusicPlayControlCallback; both are guarded by one shared one-second click
 * timer. The love and select buttons toggle the favourite through the view model or report the
 * item to the select callback. updateMusicPlayState lets the host swap one row's play icon when a
 * playback broadcast arrives.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.media.MusicPlayService;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

import java.util.List;

public class MyMusicMaterialBrowseFragment extends MyMaterialBrowseBaseFragment {
    /**
     * Set by the host. While it is null, row and play-button taps do nothing beyond updating the
     * click timer.
     */
    MusicPlayControlCallback mMusicPlayControlCallback;

    /**
     * Time of the last accepted click, shared by row taps and the play button; 0 means none yet,
     * so the first click always passes.
     */
    private long mLastClickTime = 0;

    public MyMusicMaterialBrowseFragment(boolean mSelectMode) {
        super("audio", mSelectMode);
    }

    @Override
    public void initViews() {
        super.initViews();
        initAdapter();
        autoRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mMaterialBrowseAdapter != null) {
            int myFavoriteMaterialChangedFlag = ApplicationImpl.getMyFavoriteMaterialChangedFlag();
            // bit 1 marks changed audio favorites
            if (((myFavoriteMaterialChangedFlag >> 1) & 1) == 1) {
                autoRefresh();
                // Masking with 5 clears only bit 1 and leaves the image and video bits for their
                // pages.
                ApplicationImpl.setMyFavoriteMaterialChangedFlag(myFavoriteMaterialChangedFlag & 5);
            }
        }
    }

    private void initAdapter() {
        mMaterialBrowseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                long curTime = System.currentTimeMillis();
                // A click within 1000 ms of the last accepted one is dropped. For example, an
                // accepted click at 5000 and another at 5800 differ by 800, so the second returns;
                // a dropped click doesn't move the timer.
                if (mLastClickTime > 0 && (curTime - mLastClickTime) <= 1000L) {
                    return;
                } else {
                    mLastClickTime = curTime;
                }
                MaterialInfo musicInfo = mMaterialBrowseAdapter.getData().get(position);
                // A row tap opens the panel only for the item that MusicPlayService reports as
                // currently playing.
                if (MusicPlayService.getCurResId() == musicInfo.getRes_id()
                        && MusicPlayService.isPlaying()
                        && null != mMusicPlayControlCallback) {
                    mMusicPlayControlCallback.onShowControlPanel(musicInfo);
                }
            }
        });

        mMaterialBrowseAdapter.addChildClickViewIds(R.id.iv_love, R.id.iv_select, R.id.iv_play);
        mMaterialBrowseAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int mOperateIndex) {
                MaterialInfo materialInfo = mMaterialBrowseAdapter.getData().get(mOperateIndex);
                switch (view.getId()) {
                    case R.id.iv_love:
                        // The parameter shadows the inherited field, so the tapped position is
                        // stored through the qualified name before the request is sent. The host
                        // activity must be a MaterialTopActivity, or the cast on the next line
                        // throws.
                        MyMusicMaterialBrowseFragment.this.mOperateIndex = mOperateIndex;
                        ((MaterialTopActivity) getActivity()).showLoadingView();
                        // An is_collected of 1 removes the favourite; any other value adds it.
                        if (materialInfo.getIs_collected() == 1) {
                            MyMusicMaterialBrowseFragment.this
                                    .mMaterialViewModel
                                    .requestRemoveMyLoveData(materialInfo.getRes_id());
                        } else {
                            MyMusicMaterialBrowseFragment.this
                                    .mMaterialViewModel
                                    .requestAddMyLoveData(materialInfo.getRes_id());
                        }
                        break;
                    case R.id.iv_select:
                        if (mMaterialSelectCallback != null) {
                            mMaterialSelectCallback.onMaterialItemSelect(materialInfo);
                        }
                        // The row is rebound so its selection state is redrawn after the toggle.
                        mMaterialBrowseAdapter.notifyItemChanged(mOperateIndex);
                        break;
                    case R.id.iv_play: {
                        long curTime = System.currentTimeMillis();
                        // Same one-second guard as for row taps, sharing mLastClickTime, so a play
                        // tap soon after a row tap is ignored too.
                        if (mLastClickTime > 0 && (curTime - mLastClickTime) <= 1000L) {
                            return;
                        } else {
                            mLastClickTime = curTime;
                        }
                        if (null != mMusicPlayControlCallback) {
                            mMusicPlayControlCallback.onShowControlPanel(materialInfo);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    public void setOnMusicPlayControlCallback(MusicPlayControlCallback musicPlayControlCallback) {
        mMusicPlayControlCallback = musicPlayControlCallback;
    }

    public void updateMusicPlayState(int broadcastState, int resId) {
        List<MaterialInfo> materialInfoList = mMaterialBrowseAdapter.getData();
        // Returns early on an empty list or on a negative id, such as the -1 that the activity's
        // receiver uses when a broadcast has no resId.
        if (materialInfoList == null || materialInfoList.size() <= 0 || resId < 0) {
            return;
        }

        int position = -1;

        // Linear search for the first row whose res_id matches.
        for (int i = 0; i < materialInfoList.size(); i++) {
            if (materialInfoList.get(i).getRes_id() == resId) {
                position = i;
                break;
            }
        }

        if (position < 0) {
            return;
        }

        // When the adapter has no bound view for that row the result is null, and nothing is
        // changed.
        ImageView statePlayView = (ImageView) mMaterialBrowseAdapter.getViewByPosition(position, R.id.iv_play);

        if (statePlayView == null) {
            return;
        }
        // 101: playback started, 103: paused
        if (broadcastState == 101) {
            // The playing drawable is loaded through Glide at 60x60 and fit to centre; states
            // other than the two handled leave the icon as it is.
            GlideApp.with(getContext())
                    .load(R.drawable.state_playing)
                    .override(60, 60)
                    .fitCenter()
                    .into(statePlayView);
        } else if (broadcastState == 103) {
            statePlayView.setImageResource(R.drawable.material_play);
        }
    }

    public void updateMusicPlayState() {
        // Rebinds every row, so each icon is redrawn from the adapter's binding instead of being
        // patched one row at a time.
        mMaterialBrowseAdapter.notifyDataSetChanged();
    }
}
