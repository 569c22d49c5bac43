/*
 * Binds each ZxwVideoBasic to an item_sub_video row: the title with a leading video icon, the
 * duration, a border that shows the checked state, and a state area that holds a lock icon, a
 * playing icon or a practice count. The checked and locked flags are set by
 * PreviewExerciseActivity and only read here, so a change appears only after that item is
 * notified.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.ZxwVideoBasic;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.utils.Tips;

public class SubvideoAdapter extends BaseQuickAdapter<ZxwVideoBasic, BaseViewHolder> {
    /**
     * Created on the first bind and reused by every row after that.
     */
    private Drawable icon_video;

    public SubvideoAdapter() {
        super(R.layout.item_sub_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZxwVideoBasic item) {
        if (icon_video == null) {
            icon_video = getContext().getResources().getDrawable(R.drawable.icon_video);
            // setCompoundDrawables draws nothing without bounds, so the icon is given a 24dp
            // square before use.
            icon_video.setBounds(0, 0, Tips.dp2px(24), Tips.dp2px(24));
        }

        TextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(item.getVideo_name() != null ? item.getVideo_name() : "");
        tvTitle.setCompoundDrawables(icon_video, null, null, null);
        helper.setText(R.id.tv_time, item.getDuration() != null ? item.getDuration() : "");
        // A golden border marks the checked entry and a gray border marks the others.
        helper.setBackgroundResource(R.id.rl_root,
                item.isChecked() ? R.drawable.border_golden_shadow : R.drawable.border_gray_shadow);
        ImageView ivIcon = helper.getView(R.id.iv_item_state);
        TextView learnCount = helper.getView(R.id.tv_learn_count);
        // Locked takes priority over checked: a locked item always shows the lock icon and hides
        // its count.
        if (item.isLocked()) {
            learnCount.setVisibility(View.INVISIBLE);
            ivIcon.setVisibility(View.VISIBLE);
            GlideApp.with(getContext())
                    .load(R.drawable.state_lock)
                    .override(40, 40)
                    .fitCenter()
                    .into(ivIcon);
        } else {
            if (item.isChecked()) {
                GlideApp.with(getContext())
                        .load(R.drawable.state_playing)
                        .override(40, 40)
                        .fitCenter()
                        .into(ivIcon);
                ivIcon.setVisibility(View.VISIBLE);
                learnCount.setVisibility(View.INVISIBLE);
            } else {
                GlideApp.with(getContext())
                        .load(R.drawable.state_play)
                        .override(40, 40)
                        .fitCenter()
                        .into(ivIcon);
                // The play icon is loaded but hidden; unchecked open entries show their count
                // instead, so a learn count of 3 reads "练习3次".
                ivIcon.setVisibility(View.INVISIBLE);
                learnCount.setText(String.format("练习%d次", item.getLearn_count()));
                learnCount.setVisibility(View.VISIBLE);
            }
        }
    }
}
