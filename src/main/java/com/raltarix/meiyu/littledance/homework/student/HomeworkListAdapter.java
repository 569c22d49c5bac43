/*
 * Adapter for a list of homework assignments with load-more support. convert fills each row with
 * the teacher's round avatar and name, the publish and end times, the content, the class name, the
 * submitted/total count and a submit label. setImage then fills a strip of up to three media
 * thumbnails from the item's files. setImageView picks each thumbnail's picture and overlays, and
 * because rows are recycled it resets the play icon and title before deciding on them.
 */
package com.raltarix.meiyu.littledance.homework.student;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.List;

public class HomeworkListAdapter extends BaseQuickAdapter<HwkDetail_Stu, BaseViewHolder> implements LoadMoreModule {
    public HomeworkListAdapter() {
        super(R.layout.item_stu_hmwk);
    }

    @Override protected void convert(BaseViewHolder helper, HwkDetail_Stu item) {
        if(helper == null){
            return;
        }
        helper.setText(R.id.tv_do_hmwk, String.format("交作业+%d", item.getMy_submit_count()));
        helper.setVisible(R.id.tv_count,true);
        helper.setText(R.id.tv_username,item.getTeacher_nickname());
        helper.setText(R.id.tv_create_time,item.getCtime());
        helper.setText(R.id.tv_content,item.getContent());
        helper.setText(R.id.tv_time,item.getEnd_time());

        // The class name appears only when class_id is positive. Otherwise the field is set to
        // blank, so a recycled row shows no stale name.
        helper.setText(R.id.tv_class,item.getClass_id() > 0 ? item.getClass_name() : "");
        GlideUtils.getInstance().loadRoundImage(getContext(), item.getTeacher_avatar(), helper.getView(R.id.iv_user));//头像
        helper.setText(R.id.tv_count, String.format("%d/%d", item.getSubmit_student_count(), item.getStudent_count()));

        setImage(helper,item);
    }

    /**
     * With no files the strip is hidden. Otherwise the first three files fill slots 0 to 2 and any
     * unused slots are hidden; for example, two files show cview0 and cview1 and hide cview2.
     * Files beyond the third are not shown.
     */
    private void setImage(BaseViewHolder helper, HwkDetail_Stu item){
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
     * The play icon shows only for a video with a non-empty full path. An audio file with a
     * positive res_id gets the placeholder cover and its original name as title. Any other file
     * loads its cover image path, or its full path when no cover is set.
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
                GlideUtils.getInstance().loadImage(getContext(),imgPath,helper.getView(viewResId));
            } else {
                GlideUtils.getInstance().loadImage(getContext(),info.getFull_path(),helper.getView(viewResId));
            }
        }
    }
}
