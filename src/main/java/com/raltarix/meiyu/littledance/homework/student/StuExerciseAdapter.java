/*
 * Adapter for a list of submitted exercises. convert shows each answer's content, time, like count
 * and star rating, and setImage fills a strip of up to three media thumbnails from its files.
 * setImageView chooses each thumbnail's picture and overlays, resetting the play icon and title
 * first because views are reused between rows.
 */
package com.raltarix.meiyu.littledance.homework.student;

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

public class StuExerciseAdapter extends BaseQuickAdapter<ExerciseDetail, BaseViewHolder> implements LoadMoreModule {
    public StuExerciseAdapter() {
        super(R.layout.item_near_homework);
    }

    @Override protected void convert(BaseViewHolder helper, ExerciseDetail item) {
        helper.setText(R.id.tv_content, item.getContent());//作业内容
        helper.setText(R.id.tv_time, item.getCtime());
        // The count is converted to a String because the int overload of setText takes a string
        // resource id.
        helper.setText(R.id.tv_zan, String.valueOf(item.getLike_count()));
        ((RatingBar)helper.getView(R.id.stu_rating)).setRating(item.getStar());
        setImage(helper, item);
    }

    /**
     * Hides the strip when there are no files; otherwise it shows at most the first three. For
     * example, four files fill all three slots and the fourth is not shown, while one file hides
     * cview1 and cview2.
     */
    private void setImage(BaseViewHolder helper, ExerciseDetail item){
        List<MediaFileInfo> mediaFiles=item.getFiles();
        if(mediaFiles==null||mediaFiles.isEmpty()){
            helper.setGone(R.id.layout_image_three,true);
            return;
        }
        helper.setGone(R.id.layout_image_three,false);
        int picSize=mediaFiles.size();
        int[] viewResIds = new int[] { R.id.cview0,R.id.cview1,R.id.cview2};
        int[] ivBgResIds = new int[] { R.id.iv_bg_1,R.id.iv_bg_2,R.id.iv_bg_3};
        int[] ivPlayResIds = new int[] { R.id.iv_play_1,R.id.iv_play_2,R.id.iv_play_3};
        int[] tvTitleResIds = new int[] {R.id.tv_title_1,R.id.tv_title_2,R.id.tv_title_3};
        for(int i=0;i<3;i++){
            if(i<picSize){
                MediaFileInfo info = mediaFiles.get(i);
                setImageView(helper, info, ivBgResIds[i], ivPlayResIds[i], tvTitleResIds[i]);
                helper.setVisible(viewResIds[i],true);
            }
            else{
                helper.setVisible(viewResIds[i],false);
            }
        }
    }

    /**
     * The play icon shows only for a video with a non-empty full path. Audio with a positive
     * res_id shows the placeholder cover and its original name. Other media load the cover image
     * path or, if that is empty, the full path.
     */
    private void setImageView(BaseViewHolder helper,MediaFileInfo info,int viewResId,int playViewResId,int titleViewResId){
        helper.setVisible(playViewResId,false);
        helper.setVisible(titleViewResId,false);
        if(!TextUtils.isEmpty(info.getFull_path())){
            helper.setVisible(playViewResId,info.getIsVideo());
        }

        if(info.getRes_id() > 0 && info.getType() == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO){
            if(helper.getView(viewResId) != null) {
                ((ImageView)helper.getView(viewResId)).setImageResource(R.drawable.cover_material);
            }
            helper.setVisible(titleViewResId,true);
            helper.setText(titleViewResId,info.getOrigin_name());
        }
        else{
            String imgPath = info.getCoverImagePath();
            if (!TextUtils.isEmpty(imgPath)) {
                GlideUtils.getInstance().loadImage(getContext(), imgPath, helper.getView(viewResId));
            } else {
                GlideUtils.getInstance().loadImage(getContext(), info.getFull_path(), helper.getView(viewResId));
            }
        }
    }
}
