/*
 * Binds NewHomeworkInfo items to item_new_homework rows. A row shows either the homework layout
 * (rl_homework, with the teacher avatar) or the "more" layout (rl_more), depending on whether
 * getId() is 0. The teacher name, creation time and end time show empty text when null. A red dot
 * is drawn to the right of the name unless today_is_submit is positive.
 */
package com.raltarix.meiyu.littledance.homework.student;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.NewHomeworkInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.ViewUtil;

/**
 * 最新作业或作业列表adapter
 */
public class StuNewhomeworkAdapter extends BaseQuickAdapter<NewHomeworkInfo, BaseViewHolder> {

    public StuNewhomeworkAdapter() {
        super(R.layout.item_new_homework);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, NewHomeworkInfo newHomeworkInfo) {
        TextView tv_username = (TextView) baseViewHolder.findView(R.id.tv_username);
        tv_username.setText(newHomeworkInfo.getTeacher_nickname() == null ?
                "" : newHomeworkInfo.getTeacher_nickname());
        // Both branches set the drawable, so a recycled row never keeps a dot from the item it
        // showed before.
        if (newHomeworkInfo.getToday_is_submit() > 0) {
            ViewUtil.setNullDrawable(tv_username);
        } else {
            ViewUtil.setDrawableRight(getContext(), tv_username, R.drawable.shape_red_dot6);
        }
        baseViewHolder.setText(R.id.tv_time, newHomeworkInfo.getCtime() == null ?
                "" : newHomeworkInfo.getCtime());
        baseViewHolder.setText(R.id.tv_clock_time, newHomeworkInfo.getEnd_time() != null ?
                newHomeworkInfo.getEnd_time() : "");
        // A row with id 0 shows only rl_more and skips loading the avatar; every other row shows
        // rl_homework.
        if (newHomeworkInfo.getId() == 0) {
            baseViewHolder.setVisible(R.id.rl_homework, false);
            baseViewHolder.setVisible(R.id.rl_more, true);
        } else {
            GlideUtils.getInstance().loadRoundImage(getContext(), newHomeworkInfo.getTeacher_avatar(),
                    (ImageView) baseViewHolder.getView(R.id.iv_user));
            baseViewHolder.setVisible(R.id.rl_homework, true);
            baseViewHolder.setVisible(R.id.rl_more, false);
        }
    }
}
