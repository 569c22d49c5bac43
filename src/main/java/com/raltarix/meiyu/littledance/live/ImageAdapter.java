/*
 * Binds a list of contest image entries to rows of the item_active_image layout, loading each
 * entry's URL into the row's iv_banner view through the shared GlideUtils loader.
 */
package com.raltarix.meiyu.littledance.live;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.live.model.LiveDetailData;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class ImageAdapter extends BaseQuickAdapter<LiveDetailData.ImageInfo, BaseViewHolder> {

    public ImageAdapter() {
        super(R.layout.item_active_image);
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveDetailData.ImageInfo item) {
        // Only the URL is used here; the image id plays no part in binding.
        GlideUtils.getInstance().loadImage(getContext(), item.getUrl(), (ImageView) holder.getView(R.id.iv_banner));
    }
}
