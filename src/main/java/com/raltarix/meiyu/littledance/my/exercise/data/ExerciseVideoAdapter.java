/*
 * Binds each VideoLesson to one item_video_lesson row. Implementing LoadMoreModule gives the
 * adapter the load-more module that ExerciseDataActivity uses for paging.
 */
package com.raltarix.meiyu.littledance.my.exercise.data;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.exercise.model.VideoLesson;

public class ExerciseVideoAdapter extends BaseQuickAdapter<VideoLesson, BaseViewHolder> implements LoadMoreModule {

    @Override
    protected void convert(BaseViewHolder baseViewHolder, VideoLesson videoLesson) {
        // Shows the date as month/day without padding, for example 3/7.
        baseViewHolder.setText(R.id.tv_day, videoLesson.getMonth() + "/" + videoLesson.getDay());
        // A null class name is shown as an empty string.
        baseViewHolder.setText(R.id.tv_title, videoLesson.getClass_name() == null ? "" : videoLesson.getClass_name());
        baseViewHolder.setText(R.id.tv_time, String.valueOf(videoLesson.getClass_time()));
    }

    public ExerciseVideoAdapter() {
        super(R.layout.item_video_lesson);
    }
}
