/*
 * Binds each submitted homework answer to an item_hmwk_answer row: the student's name, avatar,
 * content, time, star rating, a comment-status label and up to three media thumbnails. The
 * supervisor flag, set only through the constructor, flips which status enables the status label
 * and which colors it uses. The media strip shows only the first three files. Audio materials get
 * a fixed cover and their original name, while other files load their cover image or full path
 * through GlideUtils. Implementing LoadMoreModule lets BaseQuickAdapter attach paging to the list.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.List;

public class ExerciseDataAdapter extends BaseQuickAdapter<ExerciseDetail, BaseViewHolder> implements LoadMoreModule {
    /**
     * In supervisor mode only commented answers have an enabled label; in the default mode only
     * uncommented ones do.
     */
    boolean bSuperVisor = false; //是否为课外督查，决定布局以及样式

    public ExerciseDataAdapter() {
        super(R.layout.item_hmwk_answer);
    }

    public ExerciseDataAdapter(boolean superVisor ) {
        super(R.layout.item_hmwk_answer);
        bSuperVisor = superVisor;
    }

    @Override
    protected void convert(BaseViewHolder holder, ExerciseDetail item) {
        if (holder == null) {
            return;
        }

        // A null nickname shows as empty text; content and time are set as given.
        holder.setText(R.id.tv_username, item.getStudent_nickname() == null ? "" : item.getStudent_nickname());
        holder.setText(R.id.tv_content, item.getContent());
        holder.setText(R.id.tv_endtime, item.getCtime());
        GlideUtils.getInstance().loadRoundImage(getContext(), item.getStudent_avatar(), holder.getView(R.id.iv_user));
        RatingBar bar = holder.getView(R.id.stu_rating);
        bar.setRating(item.getStar());

        // Any positive is_commented value counts as commented.
        boolean bCommented = item.getIs_commented() > 0;
        // Example: default mode with is_commented 0 gives bCommented false, so the label is
        // enabled for commenting; supervisor mode with is_commented 1 gives enabled true.
        boolean enableComment = bSuperVisor?bCommented:!bCommented;
        holder.setEnabled(R.id.tv_operation, enableComment);
        if (bCommented) {
            //已点评
            holder.setText(R.id.tv_operation, "已点评");
            // A commented label is white for supervisors and golden otherwise.
            holder.setTextColor(R.id.tv_operation, bSuperVisor?getContext().getResources().getColor(android.R.color.white): getContext().getResources().getColor(R.color.goldenTextColor));
        } else {
            //未点评
            holder.setText(R.id.tv_operation, "未点评");
            // An uncommented label uses the normal text color for supervisors and white otherwise.
            holder.setTextColor(R.id.tv_operation,  bSuperVisor? getContext().getResources().getColor(R.color.normalTextColor):getContext().getResources().getColor(android.R.color.white));
        }
        setImage(holder, item);
    }

    //设置显示课程封面
    private void setImage(BaseViewHolder holder, ExerciseDetail item) {
        List<MediaFileInfo> list = item.getFiles();
        // With no files the whole three-image strip is removed from the layout.
        if (list == null || list.isEmpty()) {
            holder.setGone(R.id.layout_image_three, true);
            return;
        }
        holder.setGone(R.id.layout_image_three, false);

        int num = list.size();
        int[] frameIds = new int[]{R.id.cview0, R.id.cview1, R.id.cview2};
        int[] imageIds = new int[]{R.id.iv_bg_1, R.id.iv_bg_2, R.id.iv_bg_3};
        int[] imagePlayIds = new int[]{R.id.iv_play_1, R.id.iv_play_2, R.id.iv_play_3};
        int[] textIds = new int[]{R.id.tv_title_1, R.id.tv_title_2, R.id.tv_title_3};
        // Example: with five files slots 0 to 2 show the first three and the rest are not shown;
        // with one file slots 1 and 2 are hidden but keep their space.
        for (int i = 0; i < 3; i++) {
            if (i < num) {
                setImageView(holder, list.get(i), imageIds[i], imagePlayIds[i], textIds[i]);
                holder.setVisible(frameIds[i], true);
            } else {
                holder.setVisible(frameIds[i], false); //默认为invisible
            }
        }
    }

    private void setImageView(BaseViewHolder holder, MediaFileInfo info, int imageField, int playField,int textfield) {
        // Both overlays are reset first so a recycled row does not keep the play icon or title
        // from an earlier item.
        holder.setVisible(playField, false);
        holder.setVisible(textfield, false);
        if(!TextUtils.isEmpty(info.getFull_path())){
            // The play icon appears only when a full path exists and the file is a video.
            holder.setVisible(playField, info.getIsVideo());
        }
        // An audio material with a positive res_id gets the fixed material cover and its original
        // name instead of a loaded image.
        if(info.getRes_id() >0 && info.getType()== MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO){
            if(holder.getView(imageField) != null)
                ((ImageView)holder.getView(imageField)).setImageResource(R.drawable.cover_material);
            holder.setVisible(textfield, true);
            holder.setText(textfield, info.getOrigin_name());
        }else{
            // The cover image is preferred, and the full path is loaded when no cover path exists.
            String imagePath = info.getCoverImagePath();
            if (!TextUtils.isEmpty(imagePath)) {
                GlideUtils.getInstance().loadImage(getContext(), imagePath, (ImageView) holder.getView(imageField));
            } else {
                GlideUtils.getInstance().loadImage(getContext(), info.getFull_path(), (ImageView) holder.getView(imageField));
            }
        }
    }

}
