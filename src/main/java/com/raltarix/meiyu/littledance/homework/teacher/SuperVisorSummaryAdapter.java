/*
 * Binds one teacher's summary row: the avatar, the name, the comment rate as a bar and a
 * percentage, and counts of published, submitted and commented homework and of students. Large
 * counts are shortened to units of ten thousand. The comment-count and student-count labels are
 * measured so the narrower one takes the wider one's width.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.SuperVisorSummaryInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class SuperVisorSummaryAdapter extends BaseQuickAdapter<SuperVisorSummaryInfo, BaseViewHolder> implements LoadMoreModule {

    public SuperVisorSummaryAdapter() {
        super(R.layout.item_supervisor_summary);
    }

    @Override
    protected void convert(BaseViewHolder helper, SuperVisorSummaryInfo item) {
        if (null == helper) {
            return;
        }
        GlideUtils.getInstance().loadImage(getContext(), item.getAvatar(),(ImageView) helper.getView(R.id.iv_bg));
        helper.setText(R.id.tv_teacher_name, item.getNickname());
        helper.setText(R.id.tv_teacher_name, item.getNickname());
        ProgressBar progressBar = (ProgressBar) helper.getView(R.id.mProgressBar);
        // comment_rate is a fraction, so 0.456 shows "45.6%" and fills the bar to 46.
        float dp_rate = item.getComment_rate() * 100;
        String dp_rate_str = String.format("%.1f", dp_rate);
        progressBar.setProgress(Math.round(dp_rate));
        helper.setText(R.id.value_dpRate, dp_rate_str + "%");

        helper.setText(R.id.publish_num, numConvert(item.getPublish_count()));
        helper.setText(R.id.submit_count, numConvert(item.getSubmit_count()));
        int comment_count = item.getComment_count();
        int student_count = item.getStudent_count();
        TextView dpNumtv = helper.getView(R.id.value_dpNum);
        TextView studentNum = helper.getView(R.id.student_Num);
        dpNumtv.setText(numConvert(comment_count));
        studentNum.setText(numConvert(student_count));
        // Minimum widths are cleared first so the measurements reflect the text alone. The
        // narrower label is then widened to match the wider one, keeping the two columns aligned.
        dpNumtv.setMinimumWidth(0);
        studentNum.setMinimumWidth(0);
        int dpNumWidth = getViewWidth(dpNumtv);
        int studentNumWidth = getViewWidth(studentNum);
        if(dpNumWidth > studentNumWidth){
            helper.getView(R.id.student_Num).setMinimumWidth(getViewWidth(dpNumtv));
        }else{
            helper.getView(R.id.value_dpNum).setMinimumWidth(getViewWidth(studentNum));
        }

    }

    /**
     * Numbers above 9999 become tens of thousands with one truncated decimal: 12345 gives "1.2万",
     * 105000 gives "10.5万" and 10500 gives "1.0万". Smaller numbers are shown as they are.
     */
    private String numConvert(int num) {
        String numStr = String.valueOf(num);
        if (num > 9999) {
           int w = num / 10000;
           int y = num % 10000;
           if (y != 0) {
               y = y / 1000;
           }
           numStr = w + "." + y + "万";
        }
        return numStr;
    }

    /**
     * Measures with unconstrained specs to get the width the text wants, independent of the
     * current layout.
     */
    private int getViewWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(w, h);
        return view.getMeasuredWidth();
    }
}
