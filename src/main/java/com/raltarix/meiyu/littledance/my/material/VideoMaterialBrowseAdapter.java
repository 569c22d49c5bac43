/*
 * Binds one video material row for the browse list. In select mode the row shows the select icon
 * and hides the favorite icon; otherwise it does the reverse. The select icon is checked when the
 * item's res_id appears in the shared selected list. The favorite icon follows is_collected, the
 * title comes from origin_name, and the cover is loaded with Glide. Implementing LoadMoreModule is
 * what lets the browse fragment use getLoadMoreModule for paging.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

import java.util.List;

public class VideoMaterialBrowseAdapter extends BaseQuickAdapter<MaterialInfo, BaseViewHolder> implements LoadMoreModule, DraggableModule {
    boolean bToSelect = false;
    public VideoMaterialBrowseAdapter(boolean flag) {
        super(R.layout.item_video_material_browse);
        bToSelect = flag;
    }

    @Override
    protected void convert(BaseViewHolder holder, MaterialInfo materialInfo) {
        if (holder == null) {
            return;
        }

        // setGone(id, true) hides the view, so exactly one of the two icons is visible.
        if (bToSelect) {
            holder.setGone(R.id.iv_love, true);
            holder.setGone(R.id.iv_select, false);
        } else {
            holder.setGone(R.id.iv_love, false);
            holder.setGone(R.id.iv_select, true);
        }

        // The icon is reset first because holders are reused; then a linear scan of the selected
        // list, comparing res_id with ==, marks the row when a match is found.
        holder.setImageResource(R.id.iv_select, R.drawable.unselect2);
        List<MaterialInfo> selectedList = SelectMaterialBaseActivity.getSelectedList();
        if (selectedList != null && selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); ++i) {
                if (selectedList.get(i).getRes_id() == materialInfo.getRes_id()) {
                    holder.setImageResource(R.id.iv_select, R.drawable.select);
                    break;
                }
            }
        }

        // Only 0 shows the empty heart; any other value shows the selected heart.
        if (materialInfo.getIs_collected() == 0) {
            holder.setImageResource(R.id.iv_love, R.drawable.love_def);
        } else {
            holder.setImageResource(R.id.iv_love, R.drawable.love_select);
        }

        holder.setText(R.id.tv_title, materialInfo.getOrigin_name());

        GlideApp.with(getContext()).load(materialInfo.getCover_path()).placeholder(R.drawable.ic_big_def).into((ImageView)holder.getView(R.id.iv_cover));
    }
}
