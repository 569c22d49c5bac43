/*
 * Binds each schedule entry to one row of the item_rv_accompany layout for a BaseQuickAdapter
 * list. convert picks the state label, button visibility, counter value and counter icon from the
 * item's status. It then fills the title and description from the nested class object, and the
 * teacher name and round avatar from the nested teacher object, using empty strings when either is
 * absent.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.widget.ImageView;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.ViewUtil;

public class AccompanyAdapter extends BaseQuickAdapter<AccompanyInfo, BaseViewHolder> {

    public AccompanyAdapter() {
        super(R.layout.item_rv_accompany);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccompanyInfo item) {
        // A null holder ends binding before any view is touched.
        if (helper == null) {
            return;
        }
        helper.setText(R.id.tv_start_time, item.getStart_time());
        helper.setText(R.id.tv_end_time, item.getEnd_time() + " 结束");

        RadioButton radioButton = helper.getView(R.id.rb_zan);

        // Status 1 shows the reserve button and hides the state label; 0, 2 and 3 do the reverse.
        // Statuses 0 and 1 show reserve_count with the reserve icon, 2 and 3 show join_count with
        // the play icon. Other status values leave these views as a reused holder last set them.
        switch (item.getStatus()) {
            case 0:
                helper.setText(R.id.tv_state, "未开始");
                helper.setGone(R.id.btn_reserve, true);
                helper.setGone(R.id.tv_state, false);
                helper.setText(R.id.rb_zan, String.valueOf(item.getReserve_count()));
                ViewUtil.setDrawableLeft(getContext(), radioButton, R.drawable.detail_resevse);
                break;
            case 1:
                // An is_reserved of 1 labels the button as cancel; any other value labels it as
                // reserve.
                helper.setText(R.id.btn_reserve, (item.getIs_reserved() == 1) ? "取消预约" : "预约");
                helper.setGone(R.id.btn_reserve, false);
                helper.setGone(R.id.tv_state, true);
                helper.setText(R.id.rb_zan, String.valueOf(item.getReserve_count()));
                ViewUtil.setDrawableLeft(getContext(), radioButton, R.drawable.detail_resevse);
                break;
            case 2:
                helper.setText(R.id.tv_state, "练习中");
                helper.setGone(R.id.btn_reserve, true);
                helper.setGone(R.id.tv_state, false);
                helper.setText(R.id.rb_zan, String.valueOf(item.getJoin_count()));
                ViewUtil.setDrawableLeft(getContext(), radioButton, R.drawable.detail_play);
                break;
            case 3:
                helper.setText(R.id.tv_state, "已结束");
                helper.setGone(R.id.btn_reserve, true);
                helper.setGone(R.id.tv_state, false);
                helper.setText(R.id.rb_zan, String.valueOf(item.getJoin_count()));
                ViewUtil.setDrawableLeft(getContext(), radioButton, R.drawable.detail_play);
                break;
        }
        AccompanyInfo.Clazz clazz = item.getApp_class();
        // Both branches set the text, so a reused row never keeps another item's title or
        // description.
        if (clazz != null) {
            helper.setText(R.id.tv_title, clazz.getName());
            helper.setText(R.id.tv_content, clazz.getDescription());
        } else {
            helper.setText(R.id.tv_title, "");
            helper.setText(R.id.tv_content, "");
        }
        AccompanyInfo.MainTeacher mainTeacher = item.getMain_teacher();
        String name = "", avatar = "";
        // Name and avatar default to empty strings, so setText and the image loader get an empty
        // string rather than null when the teacher or a field is missing.
        if (mainTeacher != null) {
            name = mainTeacher.getReal_name() == null ? "" : mainTeacher.getReal_name();
            avatar = mainTeacher.getAvatar() == null ? "" : mainTeacher.getAvatar();
        }
        helper.setText(R.id.tv_teacher_name, name);
        GlideUtils.getInstance()
                .loadRoundImage(getContext(), avatar, (ImageView) helper.getView(R.id.iv_teacher));
    }
}
