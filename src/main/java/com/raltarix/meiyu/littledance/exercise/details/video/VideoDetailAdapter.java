/*
 * Renders the lesson info list from three item kinds, each with its own layout: a user-info row, a
 * section header and a plain text row. Binding picks its branch by the item's class rather than by
 * its type code, and items of any other class are left unbound.
 */
package com.raltarix.meiyu.littledance.exercise.details.video;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;

public class VideoDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Each type code is mapped to a layout in the constructor; ItemUserInfo reports
     * TYPE_USER_INFO.
     */
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_USER_INFO = 3;

    public VideoDetailAdapter() {
        super();
        addItemType(TYPE_TITLE, R.layout.header_textview);
        addItemType(TYPE_NORMAL, R.layout.normal_textview);
        addItemType(TYPE_USER_INFO, R.layout.layout_user_info);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity data) {
        if (baseViewHolder == null) {
            return;
        }
        if (data instanceof TextViewNormalInfo) {
            TextViewNormalInfo info = (TextViewNormalInfo) data;
            TextView textView = baseViewHolder.getView(R.id.tv_normal);
            textView.setText(info.getName());
        } else if (data instanceof TextViewTitleInfo) {
            TextViewTitleInfo titleInfo = (TextViewTitleInfo) data;
            TextView textView = baseViewHolder.getView(R.id.tv_header);
            textView.setText(titleInfo.getName());

        } else if (data instanceof ItemUserInfo) {
            ItemUserInfo info = (ItemUserInfo) data;
            updateUserInfo(baseViewHolder, info);
        }
    }

    private void updateUserInfo(BaseViewHolder baseViewHolder, ItemUserInfo info) {
        // Every bind adjusts the user-info layout: it sets all four margins to the value of
        // Tips.dp2px(16), forces the message text to black and hides tv_content. Recycled holders
        // therefore always get the same look.
        RelativeLayout userInfoLayout = baseViewHolder.getView(R.id.rl_user);
        RelativeLayout.LayoutParams userInfoLayoutP = (RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams();
        userInfoLayoutP.setMargins(Tips.dp2px(16), Tips.dp2px(16), Tips.dp2px(16), Tips.dp2px(16));
        userInfoLayout.setLayoutParams(userInfoLayoutP);

        TextView msgTextView = baseViewHolder.getView(R.id.tv_msg);
        msgTextView.setTextColor(getContext().getResources().getColor(android.R.color.black));

        baseViewHolder.setGone(R.id.tv_content, true);
        baseViewHolder.setText(R.id.tv_username, info.getLessonTitle());
        baseViewHolder.setText(R.id.tv_msg, info.getLessonMsg());
        // The avatar loads as a rounded image into iv_user; its URL is null when the lesson has no
        // main teacher.
        GlideUtils.getInstance().loadRoundImage(getContext(), info.getUserImageUrl(), baseViewHolder.getView(R.id.iv_user));
    }
}
