/*
 * Video variant of the material browser. After the base setup, it adds click handling for each
 * row's favorite, select and play icons. A favorite tap records the row, shows the activity's
 * loading view, requests add or remove depending on the current is_collected value, and sets bit 4
 * of the app-wide favorite-changed flag. A select tap passes the item to the callback and redraws
 * the row. A play tap opens the video player in full screen.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.ZxwVPlayerActivity;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

public class SystemVideoMaterialBrowseFragment extends SystemMaterialBrowseBaseFragment {
    public SystemVideoMaterialBrowseFragment(boolean bToSelect) {
        super("video", bToSelect);
    }

    @Override
    public void initViews() {
        super.initViews();
        // This private initAdapter does not override the base class's private one; both run, the
        // base version first inside super.initViews.
        initAdapter();
    }

    private void initAdapter() {
        mMaterialListAdapter.addChildClickViewIds(R.id.iv_love, R.id.iv_select, R.id.iv_play);
        mMaterialListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position indexes the adapter's current data, which the base observers keep
                // in step with the loaded pages.
                MaterialInfo material = (MaterialInfo)mMaterialListAdapter.getData().get(position);

                int id = view.getId();
                if (id == R.id.iv_love) {
                    mOperateIndex = position;
                    ((SystemMaterialActivity)getActivity()).showLoadingView();
                    // The request toggles the current state: a collected item is removed from
                    // favorites, and any other item is added.
                    if (material.getIs_collected() == 1) {
                        mMaterialViewModel.requestRemoveMyLoveData(material.getRes_id());
                    } else {
                        mMaterialViewModel.requestAddMyLoveData(material.getRes_id());
                    }
                    // mark the video favorites as changed
                    ApplicationImpl.setMyFavoriteMaterialChangedFlag(ApplicationImpl.getMyFavoriteMaterialChangedFlag() | 4);
                } else if (id == R.id.iv_select) {
                    if (mMaterialSelectCallback != null) {
                        mMaterialSelectCallback.onMaterialItemSelect(material);
                    }
                    // Redrawing the row makes convert check the selected list again and update the
                    // check icon.
                    mMaterialListAdapter.notifyItemChanged(position);
                } else if (id == R.id.iv_play) {
                    openVPlayerActivity(material, true);
                }
            }
        });
    }

    /**
     * Opens the player read-only at position 0, with full screen set from autoplay (true at the
     * only call site), quitting when not in full screen and with screen capture disabled.
     */
    private void openVPlayerActivity(MaterialInfo materialInfo, boolean autoplay) {
        MediaFileInfo mediaFileInfo = new MediaFileInfo(materialInfo);
        mediaFileInfo.setOrigin_name(materialInfo.getOrigin_name());

        Intent intent = new Intent();
        intent.putExtra("media_file", mediaFileInfo);
        intent.putExtra("editable", false);
        intent.putExtra("curPos", 0);
        intent.putExtra("isFull", autoplay);
        intent.putExtra("quitWhenNotFull", true);
        intent.putExtra("isScreenCaptureEnable", false);

        intent.setClass(getContext(), ZxwVPlayerActivity.class);
        getContext().startActivity(intent);
    }
}
