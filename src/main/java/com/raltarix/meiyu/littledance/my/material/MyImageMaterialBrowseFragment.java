/*
 * Shows the user's favorite images through the shared browse fragment, passing the image type so
 * the base builds the image adapter and a two-column grid. initViews runs the base setup before
 * attaching listeners and starting the first refresh, since the refresh uses the swipe layout and
 * view model set there. Tapping an item opens it full screen, the heart removes it from favorites,
 * and the box reports a selection.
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

public class MyImageMaterialBrowseFragment extends MyMaterialBrowseBaseFragment {

    public MyImageMaterialBrowseFragment(boolean bSel) {
        super("image", bSel);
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
            int flag = ApplicationImpl.getMyFavoriteMaterialChangedFlag();
            // bit 1 marks the image favorites as changed; clear it and keep the other bits
            if ((flag & 1) == 1) {
                autoRefresh();
                // Masking with 6 keeps only the 2 and 4 bits; for example a flag of 5 triggers a
                // refresh and is stored back as 4.
                ApplicationImpl.setMyFavoriteMaterialChangedFlag(flag & 6);
            }
        }
    }

    private void initAdapter() {
        mMaterialBrowseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Opens the tapped image in ImageViewerActivity, passing its cover and full URLs
                // and a portrait flag.
                MaterialInfo materialInfo = mMaterialBrowseAdapter.getData().get(position);
                Intent intent = new Intent();
                intent.putExtra("cover_url", materialInfo.getCover_path());
                intent.putExtra("image_url", materialInfo.getFull_path());
                intent.putExtra("isPortrait", true);
                intent.setClass(getContext(), ImageViewerActivity.class);
                getContext().startActivity(intent);
            }
        });
        mMaterialBrowseAdapter.addChildClickViewIds(R.id.iv_love, R.id.iv_select);
        mMaterialBrowseAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MaterialInfo materialInfo = mMaterialBrowseAdapter.getData().get(position);
                final int viewId = view.getId();
                if (viewId == R.id.iv_love) {
                    // Stores the row so the base fragment's removal observer knows which item to
                    // drop once the request succeeds; the cast below assumes the host activity is
                    // MaterialTopActivity.
                    mOperateIndex = position;
                    ((MaterialTopActivity) getActivity()).showLoadingView();
                    mMaterialViewModel.requestRemoveMyLoveData(materialInfo.getRes_id());
                } else if (viewId == R.id.iv_select) {
                    if (mMaterialSelectCallback != null) {
                        mMaterialSelectCallback.onMaterialItemSelect(materialInfo);
                    }
                    // Rebinds the row so the adapter redraws its selection icon from the state
                    // left by the callback.
                    mMaterialBrowseAdapter.notifyItemChanged(position);
                }
            }
        });
    }
}
