/*
 * Binds each ExerciseDetail to an item_stu_exercise row, filling the student's avatar, nickname,
 * time, text, star rating, like icon and count, and a comment marker. It also fills a grid of the
 * item's media files. A click on a media tile in that grid goes to the MediaItemCallback set
 * through setMediaItemCallback, together with the row's position in the adapter data. Implementing
 * LoadMoreModule lets callers use the adapter's load-more support.
 */
package com.raltarix.meiyu.littledance.homework.student;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.view.ImageGridView;

public class StuExerciseAdapter2 extends BaseQuickAdapter<ExerciseDetail, BaseViewHolder> implements LoadMoreModule {

    /**
     * Stays null until setMediaItemCallback is called; media clicks made while it is null are
     * ignored.
     */
    private StuExerciseAdapter2.MediaItemCallback mCallback;

    public StuExerciseAdapter2() {
        super(R.layout.item_stu_exercise);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ExerciseDetail exerciseDetail) {

        GlideUtils.getInstance().loadRoundImage(getContext(), exerciseDetail.getStudent_avatar(), (ImageView) baseViewHolder.getView(R.id.iv_user));
        baseViewHolder.setText(R.id.tv_username, exerciseDetail.getStudent_nickname());
        baseViewHolder.setText(R.id.tv_create_time, exerciseDetail.getCtime());
        baseViewHolder.setText(R.id.tv_content, exerciseDetail.getContent());
        ((RatingBar) baseViewHolder.getView(R.id.stu_rating)).setRating(exerciseDetail.getStar());
        // The like icon is chosen from isliked(), and both branches check likeBtn for null, so a
        // layout without tv_zan only skips the icon and the count is still set below.
        TextView likeBtn = (TextView) baseViewHolder.getView(R.id.tv_zan);
        if (likeBtn != null && exerciseDetail.isliked()) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.zan_select);
            // setCompoundDrawables draws a drawable only if its bounds are already set. Here the
            // bounds are a square whose side is the drawable's minimum width.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            likeBtn.setCompoundDrawables(drawable, null, null, null);
        } else if (likeBtn != null && !exerciseDetail.isliked()) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.zan_def);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            likeBtn.setCompoundDrawables(drawable, null, null, null);
        }
        baseViewHolder.setText(R.id.tv_zan, String.valueOf(exerciseDetail.getLike_count()));
        // Visibility is set on every bind in both directions, so a recycled row never keeps the
        // marker from an earlier item.
        baseViewHolder.setVisible(R.id.tv_comment, exerciseDetail.isCommented());
        ImageGridView rv_photos = baseViewHolder.getView(R.id.rv_execImages);
        rv_photos.initAdapter(true);
        rv_photos.updateData(exerciseDetail.getFiles());
        // A new listener is attached on each bind so that it refers to this row's exerciseDetail.
        rv_photos.setHwkMediaCallback(new ImageGridView.HwkMediaCallback() {
            @Override
            public void onMediaItemClick(ImageView itemView, MediaFileInfo mediaFile) {
                // The position is looked up when the click happens, not captured at bind time. It
                // therefore reflects where exerciseDetail sits in the adapter data at the moment
                // of the click.
                int position = getItemPosition(exerciseDetail);
                if (mCallback != null) {
                    mCallback.onMediaItemClick(position, itemView, mediaFile);
                }
            }
        });

    }

    /**
     * answerPos receives the adapter position of the row whose media tile was clicked.
     */
    public interface MediaItemCallback {
        /**
         * 图片点击回调
         *
         * @param imageView 点击的图片控件
         * @param fileInfo  点击的文件数据
         */
        void onMediaItemClick(int answerPos, ImageView imageView, MediaFileInfo fileInfo);
    }

    /**
     * Replaces any earlier callback; passing null stops media clicks from being forwarded.
     */
    public void setMediaItemCallback(StuExerciseAdapter2.MediaItemCallback callback) {
        mCallback = callback;
    }
}
