/*
 * Binds each Invitation to an item_rv_invitation row: nickname, message, a rounded avatar loaded
 * via GlideUtils, and either the agree button or a status label. Implementing LoadMoreModule gives
 * the adapter the load-more module that NewFriendsActivity drives.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.Invitation;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class NewFriendsAdapter extends BaseQuickAdapter<Invitation, BaseViewHolder> implements LoadMoreModule {

    public NewFriendsAdapter() {
        super(R.layout.item_rv_invitation);
    }

    @Override
    protected void convert(BaseViewHolder helper, Invitation item) {
        if (helper == null) return;
        helper.setText(R.id.tv_username, item.getNickname());
        helper.setText(R.id.tv_message, item.getMessage());
        GlideUtils.getInstance().loadRoundImage(getContext(), item.getAvatar(),
                (ImageView) helper.getView(R.id.iv_avatar));
        // Status 0 shows the agree button. Status 1 shows the first label, and every other
        // non-zero status, including 2, shows the second.
        if (item.getStatus() == 0) {
            helper.setVisible(R.id.agree_btn, true);
            helper.setVisible(R.id.tv_agree, false);
        } else {
            helper.setVisible(R.id.agree_btn, false);
            helper.setVisible(R.id.tv_agree, true);
            helper.setText(R.id.tv_agree, item.getStatus() == 1 ? "已添加" : "已拒绝");
        }
    }
}
