/*
 * Browses system image materials by specializing the base browse fragment with the "image" type.
 * Tapping a row opens ImageViewerActivity in portrait with the item's cover and full URLs. Tapping
 * the heart shows the host's loading view, asks the view model to add or remove the favorite, and
 * marks the app-wide favorite-changed flag. Tapping the select icon hands the item to the select
 * callback and redraws that row.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.ImageViewerActivity;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

//系统图片素材浏览面板
public class SystemImageMaterialBrowseFragment extends SystemMaterialBrowseBaseFragment {
    public SystemImageMaterialBrowseFragment(boolean isMyFavoriteMode) {
        // The "image" string is passed to the base class, along with whether the fragment runs in
        // favorites mode.
        super("image", isMyFavoriteMode);
    }

    @Override
    public void initViews() {
        // The base setup runs first, and only then are listeners attached to mMaterialListAdapter.
        super.initViews();
        initAdapter();
    }

    private void initAdapter() {
        mMaterialListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MaterialInfo materialInfo = mMaterialListAdapter.getData().get(position);
                Intent intent = new Intent();
                intent.putExtra("cover_url", materialInfo.getCover_path());
                intent.putExtra("image_url", materialInfo.getFull_path());
                intent.putExtra("isPortrait", true);
                intent.setClass(getContext(), ImageViewerActivity.class);
                getContext().startActivity(intent);
            }
        });
        // Child clicks are reported only for these two registered view ids.
        mMaterialListAdapter.addChildClickViewIds(R.id.iv_love, R.id.iv_select);
        mMaterialListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MaterialInfo materialInfo = mMaterialListAdapter.getData().get(position);
                int viewId = view.getId();
                if (viewId == R.id.iv_love) {
                    // Stores the tapped position in the inherited mOperateIndex before the request
                    // is sent.
                    mOperateIndex = position;
                    ((SystemMaterialActivity) getActivity()).showLoadingView();
                    // An is_collected value of 1 removes the favorite. Any other value adds it.
                    if (materialInfo.getIs_collected() == 1) {
                        //取消我的收藏
                        mMaterialViewModel.requestRemoveMyLoveData(materialInfo.getRes_id());
                    } else {
                        //添加我的收藏
                        mMaterialViewModel.requestAddMyLoveData(materialInfo.getRes_id());
                    }
                    // Sets the lowest bit of the shared flag with OR, so any other bits already
                    // set are kept.
                    ApplicationImpl.setMyFavoriteMaterialChangedFlag(ApplicationImpl.getMyFavoriteMaterialChangedFlag() | 1);
                } else if (viewId == R.id.iv_select) {
                    if (mMaterialSelectCallback != null) {
                        mMaterialSelectCallback.onMaterialItemSelect(materialInfo);
                    }
                    // Redraws just this row after the callback has seen the selection.
                    mMaterialListAdapter.notifyItemChanged(position);
                }
            }
        });
    }
}
