/*
 * Binds each MaterialInfo into an image grid cell showing its title, a cover picture loaded with
 * Glide, and either a favourite heart or a selection mark. The mode is fixed when the adapter is
 * built. In select mode, whether a mark is checked comes from the static list held by
 * SelectMaterialBaseActivity, so that list must change and the adapter must be refreshed before a
 * mark changes.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

import java.util.List;

public class ImageMaterialBrowseAdapter extends BaseQuickAdapter<MaterialInfo, BaseViewHolder> implements LoadMoreModule, DraggableModule {
    /**
     * True hides the heart and shows the selection mark; false does the reverse.
     */
    boolean bToSelect = false;

    public ImageMaterialBrowseAdapter(boolean bToSelect) {
        super(R.layout.item_image_material_browse);
        this.bToSelect = bToSelect;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MaterialInfo materialInfo) {
        if (baseViewHolder == null) {
            return;
        }

        //处理选择模式下，素材的选择状态
        if (bToSelect) {
            baseViewHolder.setGone(R.id.iv_love, true);
            baseViewHolder.setGone(R.id.iv_select, false);
        } else {
            baseViewHolder.setGone(R.id.iv_love, false);
            baseViewHolder.setGone(R.id.iv_select, true);
        }

        // Reset to the unselected icon first because holders are recycled; without this, a reused
        // cell would keep the previous item's check.
        baseViewHolder.setImageResource(R.id.iv_select, R.drawable.unselect2);
        List<MaterialInfo> selectedList = SelectMaterialBaseActivity.getSelectedList();
        if (selectedList != null && selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); i++) {
                // Items match by res_id, and the loop stops at the first match.
                if (selectedList.get(i).getRes_id() == materialInfo.getRes_id()) {
                    baseViewHolder.setImageResource(R.id.iv_select, R.drawable.select);
                    break;
                }
            }
        }

        // Zero means not collected; any other value shows the filled heart.
        if (materialInfo.getIs_collected() == 0) {
            baseViewHolder.setImageResource(R.id.iv_love, R.drawable.love_def);
        } else {
            baseViewHolder.setImageResource(R.id.iv_love, R.drawable.love_select);
        }
        baseViewHolder.setText(R.id.tv_title, materialInfo.getOrigin_name());
        // Uses the cover path, falling back to the full image path when the cover is null or
        // empty.
        String imageUrl = TextUtils.isEmpty(materialInfo.getCover_path()) ? materialInfo.getFull_path() : materialInfo.getCover_path();
        GlideApp.with(getContext()).load(imageUrl).placeholder(R.drawable.ic_big_def).into((ImageView) baseViewHolder.getView(R.id.iv_cover));
    }

}
