/*
 * Binds one favorite row: the teacher's avatar and name, the description, the like and favorite
 * counts, and a cover image. Implementing LoadMoreModule and DraggableModule gives the adapter the
 * load-more and drag/swipe modules that MyLoveActivity reaches through getLoadMoreModule and
 * getDraggableModule.
 */
package com.raltarix.meiyu.littledance.my.love;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.my.model.MyLoveInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyLoveAdapter extends BaseQuickAdapter<MyLoveInfo, BaseViewHolder> implements LoadMoreModule, DraggableModule {
    public MyLoveAdapter() {
        super(R.layout.item_my_love);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MyLoveInfo item) {
        if (helper == null) {
            return;
        }

        AccompanyInfo.MainTeacher mainTeacher = item.getMain_teacher();
        int collectId = item.getCollect_id();

        // A missing teacher or null fields fall back to empty strings, so the text view and the
        // image loader never receive null.
        String avatar = "";
        String name = "";
        if (mainTeacher != null) {
            avatar = mainTeacher.getAvatar() == null ? "" : mainTeacher.getAvatar();
            name = mainTeacher.getReal_name() == null ? "" : mainTeacher.getReal_name();
        }

        helper.setText(R.id.tv_username, name);

        CircleImageView imageView = helper.getView(R.id.iv_user);
        GlideUtils.getInstance().loadRoundImage(getContext(), avatar, imageView);

        helper.setText(R.id.tv_content, item.getDescription());
        // Counts go through String.valueOf because setText with an int argument is read as a
        // string resource id.
        helper.setText(R.id.tv_zan, String.valueOf(item.getLike_count()));
        helper.setText(R.id.tv_love, String.valueOf(item.getCollect_count()));

        String cover = item.getCover_url() == null ? "" : item.getCover_url();
        // A collect_id of 0 shows the unavailable placeholder instead of the cover, in line with
        // the click handler that refuses such rows.
        if (collectId == 0) {
            GlideUtils.getInstance().loadRoundImage(getContext(), R.drawable.bg_un_available, (ImageView) helper.getView(R.id.iv_cover));
        } else {
            GlideUtils.getInstance().loadRoundImage(getContext(), cover, (ImageView) helper.getView(R.id.iv_cover));
        }
    }
}
