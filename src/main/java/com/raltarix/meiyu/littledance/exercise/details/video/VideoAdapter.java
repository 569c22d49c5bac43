/*
 * Binds each sub-video of a lesson to one list row, showing its name and duration, and draws both
 * in red when the item is flagged as selected.
 */
package com.raltarix.meiyu.littledance.exercise.details.video;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.VideoDetailInfo;

public class VideoAdapter extends BaseQuickAdapter<VideoDetailInfo.VideoSub, BaseViewHolder> {
    public VideoAdapter() {
        super(R.layout.item_video_lesson);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, VideoDetailInfo.VideoSub data) {
        // A null name or duration becomes an empty string. The colors are opaque ARGB, red when
        // selected and black otherwise, so each rebind also resets recycled rows.
        baseViewHolder.setText(R.id.tv_title, data.getVideo_name() == null? "" : data.getVideo_name())
                .setText(R.id.tv_time, data.getDuration() != null ? data.getDuration() : "")
                .setTextColor(R.id.tv_title, data.isSelected() ? 0xffff0000 : 0xff000000)
                .setTextColor(R.id.tv_time, data.isSelected() ? 0xffff0000 : 0xff000000);
    }
}
