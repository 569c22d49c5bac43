/*
 * Binds each HwkDetail to an item_teacher_homework row. It shows creation time, content, end time,
 * a submitted/total count and the class name, followed by up to three media thumbnails. The
 * supervisor flag, set only by the one-argument constructor, hides the operation view on every
 * row. Implementing LoadMoreModule gives the adapter the load-more module that the list screens
 * use for paging.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.List;

public class TeacherHomeworkAdapter extends BaseQuickAdapter<HwkDetail, BaseViewHolder> implements LoadMoreModule {
  /**
   * False with the no-argument constructor, so the operation view is left as the layout declares
   * it.
   */
  boolean bSuperVisor;
    public TeacherHomeworkAdapter() {
        super(R.layout.item_teacher_homework);
    }

    public TeacherHomeworkAdapter(boolean bSuperVisor) {
        super(R.layout.item_teacher_homework);
        this.bSuperVisor = bSuperVisor;
    }

    @Override
    protected void convert(BaseViewHolder holder, HwkDetail item) {
        // A null holder is skipped, so nothing is bound.
        if (holder == null)
            return;

        if (bSuperVisor){
            holder.setGone(R.id.tv_operation,true);
        }

        holder.setText(R.id.tv_create_time, item.getCtime());
        holder.setText(R.id.tv_content, item.getContent());
        holder.setText(R.id.tv_endtime, item.getEnd_time());
        // With 12 of 30 submitted the count reads "12/30" in red; at 30/30 it turns grey.
        holder.setText(R.id.tv_count, String.format("%d/%d",item.getSubmit_student_count(),item.getStudent_count()));
        // all submitted: grey, otherwise red
        holder.setTextColor(R.id.tv_count,item.getSubmit_student_count() == item.getStudent_count() ? 0xffacacac : 0xffff0000);
        // The class name appears only when the class id is positive. Otherwise the text is set to
        // empty, so a reused row does not keep an earlier name.
        holder.setText(R.id.tv_class,item.getClass_id() > 0 ? item.getClass_name() : "");
        setImage(holder,item);
    }

    private void setImage(BaseViewHolder holder, HwkDetail data) {
        List<MediaFileInfo> mediaFiles = data.getFiles();
        // With no files, the whole three-slot strip is hidden and no thumbnails are bound.
        if (mediaFiles == null || mediaFiles.isEmpty())
        {
            holder.setGone(R.id.layout_image_three,true);
            return;
        }
        holder.setGone(R.id.layout_image_three,false);
        int size = mediaFiles.size();
        // The four arrays are read in parallel: index i names the container, image, play button
        // and title of slot i. Files after the third are not shown.
        final int[] iconImages = new int[]{R.id.cview0,R.id.cview1,R.id.cview2};
        final int[] icons = new int[]{R.id.iv_bg_1,R.id.iv_bg_2,R.id.iv_bg_3};
        final int[] playBtns = new int[]{R.id.iv_play_1,R.id.iv_play_2,R.id.iv_play_3};
        final int[] titles = new int[]{R.id.tv_title_1,R.id.tv_title_2,R.id.tv_title_3};
        for (int i = 0; i < 3; i++)
        {
            // With two files, slots 0 and 1 are bound and made visible, and slot 2 is set not
            // visible.
            if (i < size)
            {
                setImageView(holder,mediaFiles.get(i),icons[i],playBtns[i],titles[i]);
                holder.setVisible(iconImages[i],true);
            }
            else
            {
                holder.setVisible(iconImages[i],false);
            }
        }
    }

    private void setImageView(BaseViewHolder holder, MediaFileInfo data , int imageId, int playBtnId,int label) {
        // The play button and label are hidden first because holders are reused, so each bind
        // starts from a known state.
        holder.setVisible(playBtnId,false);
        holder.setVisible(label,false);
        if (!TextUtils.isEmpty(data.getFull_path()))
        {
            // The play button shows only for a non-empty full path whose file reports being a
            // video.
            holder.setVisible(playBtnId,data.getIsVideo());
        }
        // Audio files with a positive res id get a fixed cover drawable and their original name as
        // the label. Other files load the cover image path through GlideUtils, or the full path
        // when that is empty.
        if (data.getRes_id() > 0 && data.getType() == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO)
        {
            if(holder.getView(imageId) != null)
                ((ImageView)holder.getView(imageId)).setImageResource(R.drawable.cover_material);
            holder.setVisible(label,true);
            holder.setText(label,data.getOrigin_name() != null ? data.getOrigin_name() : "");
        }
        else
        {
            final String coverImagePath = data.getCoverImagePath();
            if (!TextUtils.isEmpty(coverImagePath))
            {
                GlideUtils.getInstance().loadImage(getContext(),coverImagePath,(ImageView) holder.getView(imageId));
            }
            else
            {
                GlideUtils.getInstance().loadImage(getContext(),data.getFull_path(),(ImageView) holder.getView(imageId));
            }
        }
    }
}
