/*
 * Horizontal strip of video frames: each Integer item is a time offset in seconds, and Glide
 * decodes the frame at that time from the one video path given to the constructor.
 */
package com.raltarix.meiyu.littledance.exercise.upload;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;

public class VideoFrameAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    String path;public VideoFrameAdapter(String path) {
        super(R.layout.item_video_frame);
        this.path = path;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer item) {
        // Converts seconds to the microseconds Glide's frame option expects; for example, item 3
        // becomes 3 * 1000 * 1000 = 3,000,000 µs.
        loadVideoFrame(holder.getView(R.id.image_view), path, item * 1000 * 1000);
    }

    private void loadVideoFrame(ImageView imageView, String videoUrl, long frameTime) {
        // centerCrop fills the image view without letterboxing. Each bind starts a new Glide
        // request, which replaces any pending load into the same recycled view.
        RequestOptions requestOptions = new RequestOptions().frame(frameTime).centerCrop();
        Glide.with(getContext()).load(videoUrl).apply(requestOptions).into(imageView);
    }
}
