/*
 * Binds audio materials into list rows with a title and formatted duration, and marks the row
 * whose res_id matches the track MusicPlayService reports as playing. The play icon is set when a
 * row attaches to the window, not in convert, so a row scrolled back into view picks up the
 * current play state.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.media.MusicPlayService;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.utils.Utils;

public class MaterialBrowseAdapter extends BaseQuickAdapter<MaterialInfo, BaseViewHolder> implements LoadMoreModule, DraggableModule {

    public MaterialBrowseAdapter() {
        super(R.layout.item_material_browse);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MaterialInfo materialInfo) {
        if (baseViewHolder == null) {
            return;
        }

        baseViewHolder.setText(R.id.tv_title, materialInfo.getOrigin_name());
        baseViewHolder.setText(R.id.tv_duration, Utils.secondsToString(materialInfo.getDuration()));
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int index = holder.getLayoutPosition();
        // The size check guards against a layout position beyond the current data, for example
        // while the data is changing.
        if (getData() != null && getData().size() > index) {
            MaterialInfo materialInfo = getData().get(index);
            int resId = MusicPlayService.getCurResId();
            if (MusicPlayService.isPlaying() && resId == materialInfo.getRes_id()) {
                ImageView imageView = holder.getView(R.id.iv_play);
                // Sized to the icon's current width and height so the playing image fits the
                // existing slot.
                GlideApp.with(getContext()).load(R.drawable.state_playing).override(imageView.getWidth(), imageView.getHeight()).fitCenter().into(imageView);
            } else {
                // Any other row, including one that was showing the playing image, is reset to the
                // play icon.
                holder.setImageResource(R.id.iv_play, R.drawable.material_play);
            }
        }
    }
}
