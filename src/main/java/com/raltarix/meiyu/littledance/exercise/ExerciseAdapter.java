/*
 * Binds one ExerciseInfo to each row of item_rv_exercise. A row shows the teacher's avatar and
 * name, the view count, title and date, the like and collect counts with a selected or default
 * icon, and the cover image. As a BaseQuickAdapter with LoadMoreModule, it can use the library's
 * load-more support.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.exercise.model.ExerciseInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.ViewUtil;

public class ExerciseAdapter extends BaseQuickAdapter<ExerciseInfo, BaseViewHolder> implements LoadMoreModule {
    public ExerciseAdapter() {
        super(R.layout.item_rv_exercise);
    }

    @Override
    protected void convert(BaseViewHolder holder, ExerciseInfo info) {
        if (holder == null) return;

        // A missing teacher, avatar or name falls back to an empty string, so the name text is
        // cleared and the image loader gets "" instead of null.
        AccompanyInfo.MainTeacher mainTeacher = info.getMain_teacher();
        String headerUrl = "";
        String nickName = "";
        if (mainTeacher != null) {
            headerUrl = mainTeacher.getAvatar() == null ? "" : mainTeacher.getAvatar();
            nickName = mainTeacher.getReal_name() == null ? "" : mainTeacher.getReal_name();
        }
        holder.setText(R.id.tv_username, nickName);
        GlideUtils.getInstance().loadRoundImage(getContext(), headerUrl, (ImageView) holder.getView(R.id.iv_user));

        holder.setText(R.id.tv_eyes, String.valueOf(info.getLearn_count()));
        holder.setText(R.id.tv_content, info.getName());
        // The title view is hidden when the name is null or empty, so rows without a title take no
        // space.
        holder.setGone(R.id.tv_content, TextUtils.isEmpty(info.getName()) ? true : false);

        holder.setText(R.id.tv_date, info.getCtime());
        holder.setText(R.id.rb_zan, String.valueOf(info.getLike_count()));
        holder.setText(R.id.rb_love, String.valueOf(info.getCollect_count()));
        RadioButton rbLike = holder.getView(R.id.rb_love);
        // The selected icon shows only when the flag is exactly 1; any other value, such as 0,
        // shows the default icon. rb_love holds the collect state and rb_zan holds the like state.
        if (info.getIs_collected() == 1) {
            ViewUtil.setDrawableLeft(getContext(), rbLike, R.drawable.love_select);
        } else {
            ViewUtil.setDrawableLeft(getContext(), rbLike, R.drawable.love_def);
        }
        RadioButton rbZan = holder.getView(R.id.rb_zan);
        if (info.getIs_liked() == 1) {
            ViewUtil.setDrawableLeft(getContext(), rbZan, R.drawable.zan_select);
        } else {
            ViewUtil.setDrawableLeft(getContext(), rbZan, R.drawable.zan_def);
        }

        // A null cover is passed to the loader as "".
        String avatarUrl = info.getCover() != null ? info.getCover() : "";
        GlideUtils.getInstance().loadImage(getContext(), avatarUrl, (ImageView) holder.getView(R.id.iv_video_cover));
    }
}
