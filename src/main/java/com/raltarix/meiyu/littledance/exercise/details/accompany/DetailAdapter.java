/*
 * Binds each ExerciseDetailInfo row of a BaseQuickAdapter list to the item_rv_exercise_detail
 * layout, filling the title and content text and loading the cover as a rounded image.
 */
package com.raltarix.meiyu.littledance.exercise.details.accompany;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.ExerciseDetailInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class DetailAdapter extends BaseQuickAdapter<ExerciseDetailInfo, BaseViewHolder> {

    public DetailAdapter() {
        super(R.layout.item_rv_exercise_detail);
    }

    @Override
    protected void convert(@Nullable BaseViewHolder holder, ExerciseDetailInfo item) {
        // A null holder leaves nothing to bind, so the row is skipped instead of dereferenced; the
        // item itself is used without a check.
        if (holder == null) {
            return;
        }
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_content, item.getContent());
        GlideUtils.getInstance().loadRoundImage(getContext(), item.getCoverUrl(), (ImageView) holder.getView(R.id.iv_cover));
    }
}
