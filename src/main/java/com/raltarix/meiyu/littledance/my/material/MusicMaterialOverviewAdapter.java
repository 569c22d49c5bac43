/*
 * Lists music material categories as rows with a title and a cover. convert sets the title and a
 * default cover. onViewAttachedToWindow then loads the category's cover_path through Glide, or,
 * when it is empty, cancels any pending Glide load on that view and picks one of six bundled
 * covers by adapter position.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.MaterialClassificationInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

public class MusicMaterialOverviewAdapter extends BaseQuickAdapter<MaterialClassificationInfo, BaseViewHolder> implements LoadMoreModule, DraggableModule {
    public MusicMaterialOverviewAdapter() {
        super(R.layout.item_music_with_title);
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialClassificationInfo item) {
        if (helper == null) {
            return;
        }
        // Default shown until attach replaces it with the remote or bundled cover.
        helper.setImageResource(R.id.iv_cover, R.drawable.cover_material);
        helper.setText(R.id.tv_title, item.getName());
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder == null) {
            return;
        }
        int position = holder.getLayoutPosition();
        // Guards against positions past the data so get() below stays in range.
        if (getData() == null || getData().size() <= position) {
            return;
        }
        MaterialClassificationInfo grade = getData().get(position);
        ImageView imageView = holder.getView(R.id.iv_cover);
        String cover = grade.getCover_path();
        if (!TextUtils.isEmpty(cover)) {
            GlideApp.with(getContext()).load(cover).placeholder(R.drawable.cover_material).into(imageView);
        } else {
            // Clearing first stops an earlier Glide request on this recycled view from finishing
            // later and overwriting the bundled cover.
            GlideApp.with(getContext()).clear(imageView);
            // Positions 0 to 4 get covers 1 to 5 and every later position shares cover 6; for
            // example position 3 shows musis_cover4 and position 7 shows musis_cover6.
            if (holder.getAdapterPosition() == 0) {
                imageView.setImageResource(R.drawable.musis_cover1);
            } else if (holder.getAdapterPosition() == 1) {
                imageView.setImageResource(R.drawable.musis_cover2);
            } else if (holder.getAdapterPosition() == 2) {
                imageView.setImageResource(R.drawable.musis_cover3);
            } else if (holder.getAdapterPosition() == 3) {
                imageView.setImageResource(R.drawable.musis_cover4);
            } else if (holder.getAdapterPosition() == 4) {
                imageView.setImageResource(R.drawable.musis_cover5);
            } else {
                imageView.setImageResource(R.drawable.musis_cover6);
            }
        }
    }
}
