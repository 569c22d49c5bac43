/*
 * Binds ZxwVideoInfo items to item_rv_kaoji rows in a BaseQuickAdapter list. Each row shows the
 * name, a cover loaded through GlideUtils, the view count and up to two tag chips, with no
 * description.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.ZxwTag;
import com.raltarix.meiyu.littledance.exercise.model.ZxwVideoInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.view.ZxwTagView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KaojiItemAdapter extends BaseQuickAdapter<ZxwVideoInfo, BaseViewHolder> {
    public KaojiItemAdapter() {
        super(R.layout.item_rv_kaoji);
    }

    @Override
    protected void convert(BaseViewHolder holder, ZxwVideoInfo item) {
        if (holder == null) return;

        // title
        holder.setText(R.id.tv_title, item.getName());

        // icon
        String iconPath = item.getCover();
        // A null cover is passed to loadImage as an empty path instead.
        if (iconPath == null) iconPath = "";
        GlideUtils.getInstance().loadImage(getContext(), iconPath, (ImageView)holder.getView(R.id.iv_video_cover));

        // 学习人数
        TextView tv = holder.getView(R.id.tv_learn_count);
        tv.setText(String.format("%d", item.getView_count()));

        // tags
        ArrayList<ZxwTag> tags = item.getTags();
        // 每个单元一次最多展示两个标签
        showTags(holder, tags);
    }

    /**
     * Uses two fixed tag slots: slot i is shown only when the list has more than i tags. Tags
     * after the second are ignored, and a null list hides both slots. For example, one tag shows
     * slot 1 and hides slot 2.
     */
    private void showTags(BaseViewHolder holder, ArrayList<ZxwTag> tags) {
        List<Integer> idLists = Arrays.asList(R.id.tv_tag1, R.id.tv_tag2);
        int count = tags != null ? tags.size() : 0;

        for (int i=0; i<idLists.size(); ++i) {
            ZxwTagView tag = holder.getView(idLists.get(i));
            boolean bShow = count > i;
            // INVISIBLE rather than GONE keeps the hidden slot's space, so every row keeps the
            // same layout.
            tag.setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
            // The background is always bg_light_gray.
            if (bShow) {
                // text
                tag.setZtvText(tags.get(i).getTag_name());
                // bg color
                tag.setCtvBackgroundColor(getContext().getResources().getColor(R.color.bg_light_gray));
            }
        }
    }
}
