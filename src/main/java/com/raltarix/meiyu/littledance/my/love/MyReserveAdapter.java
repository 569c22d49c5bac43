/*
 * Binds each AccompanyInfo to an item_rv_my_reserve row: the date and time range, a status label
 * or a reserve button, the class title and description, and the teacher's name and round avatar.
 * It implements LoadMoreModule and DraggableModule so that the activity can use getLoadMoreModule
 * and getDraggableModule. Null text fields are shown as empty strings.
 */
package com.raltarix.meiyu.littledance.my.love;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class MyReserveAdapter extends BaseQuickAdapter<AccompanyInfo, BaseViewHolder>
        implements LoadMoreModule, DraggableModule {

    public MyReserveAdapter() {
        super(R.layout.item_rv_my_reserve);
    }

    @Override
    protected void convert(BaseViewHolder holder, AccompanyInfo info) {
        if (holder == null) {
            return;
        }
        //开始结束日期
        String startTime = info.getStart_time() == null ? "" : info.getStart_time();
        String endTime = info.getEnd_time() == null ? "" : info.getEnd_time();
        holder.setText(R.id.tv_start_time, info.getStart_date());
        // Example: a start time and a null end time give the start time followed by "~".
        holder.setText(R.id.tv_end_time, startTime + "~" + endTime);

        //课程状态:0=未开始,1=待开课（预约）, 2=进行中,3=已结束
        switch (info.getStatus()) {
            case 0://未开始
                holder.setText(R.id.tv_state, "未开始");
                holder.setGone(R.id.btn_reserve, true);
                holder.setGone(R.id.tv_state,false);
                break;
            case 1://预约
                // is_reserved 1 offers cancel, and any other value offers reserve.
                String prompt = info.getIs_reserved() == 1 ? "取消预约" : "预约";
                holder.setText(R.id.btn_reserve,prompt);
                holder.setGone(R.id.btn_reserve, false);
                holder.setGone(R.id.tv_state,true);
                break;
            case 2://进行中
                holder.setText(R.id.tv_state,"练习中");
                holder.setGone(R.id.btn_reserve, true);
                holder.setGone(R.id.tv_state,false);
                break;
            case 3://已结束
                holder.setText(R.id.tv_state,"已结束");
                holder.setGone(R.id.btn_reserve, true);
                holder.setGone(R.id.tv_state,false);
                break;
            default:
                break;
        }

        //课程信息
        AccompanyInfo.Clazz clazz = info.getApp_class();
        String className = "";
        String classDes = "";
        if (clazz != null) {
            className = clazz.getName() == null ? "" : clazz.getName();
            classDes = clazz.getDescription() == null ? "" : clazz.getDescription();
            holder.setText(R.id.tv_title, className);
            holder.setText(R.id.tv_content, classDes);
        } else {
            // The text is cleared so that a recycled row does not keep the previous row's class
            // title and description.
            holder.setText(R.id.tv_title, "");
            holder.setText(R.id.tv_content, "");
        }

        //老师头像和名字
        AccompanyInfo.MainTeacher teacher = info.getMain_teacher();
        String teacherName = "";
        String avatar = "";
        if (teacher != null) {
            teacherName = teacher.getReal_name() == null ? "" : teacher.getReal_name();
            avatar = teacher.getAvatar() == null ? "" : teacher.getAvatar();
        }
        holder.setText(R.id.tv_teacher_name, teacherName);
        GlideUtils.getInstance().loadRoundImage(getContext(), avatar,
                (ImageView) holder.getView(R.id.iv_teacher));
    }
}
