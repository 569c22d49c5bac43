/*
 * Binds one exercise entry of the grouped list to its row view: the adapter sends TYPE_ITEM nodes
 * here, and convert fills the day, month, text and thumbnail from the ItemNode.
 */
package com.raltarix.meiyu.littledance.my.exercise;

import android.widget.ImageView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.exercise.model.ItemNode;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class ItemNodeProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return MyExerciseAdapter.TYPE_ITEM;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_rv_good_friends_share;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        ItemNode entity = (ItemNode) item;
        // The day is zero-padded to two digits, so day 7 shows as "07".
        helper.setText(R.id.tv_day, String.format("%02d", entity.getDay()));
        helper.setText(R.id.tv_month, String.format("  %d月", entity.getMonth()));
        helper.setText(R.id.tv_content, entity.getContent());
        // Loads the cover image URL into the row's image view; the URL is an empty string when the
        // exercise had no files.
        GlideUtils.getInstance().loadImage(getContext(), entity.getImageUrl(), (ImageView) helper.getView(R.id.iv_item));
    }
}
