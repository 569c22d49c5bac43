/*
 * Video page of the material browser, using the shared browse base with the type string "video".
 * It loads when initViews runs, and it reloads on becoming visible while bit 2 of the
 * favourite-changed flag is set, clearing that bit. Row buttons toggle the favourite through the
 * view model, report the item to the select callback, or open the video player activity for the
 * item.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.ZxwVPlayerActivity;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

public class MyVideoMaterialBrowseFragment extends MyMaterialBrowseBaseFragment {

    public MyVideoMaterialBrowseFragment(boolean mSelectMode) {
        super("video", mSelectMode);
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
            // bit 2 marks changed video favorites
            if (((myFavoriteMaterialChangedFlag >> 2) & 1) == 1) {
                autoRefresh();
                // Masking with 3 keeps bits 0 and 1 and clears bit 2, so a flag of 4 becomes 0.
                ApplicationImpl.setMyFavoriteMaterialChangedFlag(myFavoriteMaterialChangedFlag & 3);
            }
        }
    }

    private void initAdapter() {
        // Only these three child views raise onItemChildClick. Unlike the music page, this page
        // handles no whole-row taps and puts no click timer on play taps.
        mMaterialBrowseAdapter.addChildClickViewIds(R.id.iv_love, R.id.iv_select, R.id.iv_play);
        mMaterialBrowseAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int mOperateIndex) {
                MaterialInfo materialInfo = mMaterialBrowseAdapter.getData().get(mOperateIndex);
                switch (view.getId()) {
                    case R.id.iv_love:
                        // Stores the tapped position in the inherited field, which the parameter
                        // shadows. The host must be a MaterialTopActivity for the cast that
                        // follows.
                        MyVideoMaterialBrowseFragment.this.mOperateIndex = mOperateIndex;
                        ((MaterialTopActivity) getActivity()).showLoadingView();
                        // An is_collected of 1 removes the favourite; any other value adds it.
                        if (materialInfo.getIs_collected() == 1) {
                            MyVideoMaterialBrowseFragment.this
                                    .mMaterialViewModel
                                    .requestRemoveMyLoveData(materialInfo.getRes_id());
                        } else {
                            MyVideoMaterialBrowseFragment.this
                                    .mMaterialViewModel
                                    .requestAddMyLoveData(materialInfo.getRes_id());
                        }
                        break;
                    case R.id.iv_select:
                        if (mMaterialSelectCallback != null) {
                            mMaterialSelectCallback.onMaterialItemSelect(materialInfo);
                        }
                        // Rebinding the row redraws its selection state.
                        mMaterialBrowseAdapter.notifyItemChanged(mOperateIndex);
                        break;
                    case R.id.iv_play:
                        // The player is always opened full screen from here.
                        openVPlayerActivity(materialInfo, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void openVPlayerActivity(MaterialInfo materialInfo, boolean isFull) {
        // The item is wrapped as a MediaFileInfo and passed as the media_file extra. The other
        // extras open it read-only from position 0, with quitWhenNotFull set and screen capture
        // turned off.
        MediaFileInfo mediaFileInfo = new MediaFileInfo(materialInfo);
        Intent intent = new Intent();
        intent.putExtra("media_file", mediaFileInfo);
        intent.putExtra("editable", false);
        intent.putExtra("curPos", 0);
        intent.putExtra("isFull", isFull);
        intent.putExtra("quitWhenNotFull", true);
        intent.putExtra("isScreenCaptureEnable", false);
        // getContext() is used both to build and to launch the intent, so the fragment must be
        // attached when play is tapped.
        intent.setClass(getContext(), ZxwVPlayerActivity.class);
        getContext().startActivity(intent);
    }
}
