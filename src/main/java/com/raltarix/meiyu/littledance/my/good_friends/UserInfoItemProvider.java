/*
 * Binds a user row for node-based adapters: nickname, round avatar through GlideUtils, and a check
 * icon when the hosting adapter is in checkable mode. Only MyClassMemberAdapter and
 * MyFriendsAdapter are asked about that mode; under any other adapter the icon is not touched.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.my.my_class.MyClassMemberAdapter;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class UserInfoItemProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        // View type that the node adapter uses to route rows to this provider and to
        // item_rv_contacts.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_rv_contacts;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        // The cast assumes every node routed to this view type is a UserInfoItem.
        UserInfoItem item = (UserInfoItem) baseNode;
        // Holds whether the adapter is in checkable mode, not whether this user is checked. It
        // stays false for other adapters.
        boolean checked = false;
        if (getAdapter() instanceof MyClassMemberAdapter){
            MyClassMemberAdapter adapter = (MyClassMemberAdapter) getAdapter();
            checked = adapter.isCheckable();
        }else if (getAdapter() instanceof MyFriendsAdapter){
            MyFriendsAdapter adapter = (MyFriendsAdapter) getAdapter();
            checked = adapter.isCheckable();
        }
        baseViewHolder.setText(R.id.tv_username,item.getNickname());
        GlideUtils.getInstance().loadRoundImage(getContext(),item.getAvatar(),(ImageView) baseViewHolder.getView(R.id.iv_avatar));
        // In checkable mode the icon is made visible and shows the selected or unselected image
        // from item.isChecked(). Outside that mode neither visibility nor image is set here.
        if (checked){
            baseViewHolder.setGone(R.id.iv_check,false);
            baseViewHolder.setImageResource(R.id.iv_check,item.isChecked() ? R.drawable.select : R.drawable.unselect);
        }
    }

}
