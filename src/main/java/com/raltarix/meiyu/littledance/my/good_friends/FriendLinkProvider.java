/*
 * Binds a FriendLink entry node, view type 2, into the same contacts row layout used for ordinary
 * friends. It shows a nickname, a round avatar loaded from a resource id, an optional right-hand
 * label and a new-friend count badge.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.FriendLink;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

/**
 * 好友快速联系入口提供类
 */
public class FriendLinkProvider extends BaseNodeProvider {
	@Override
	public int getItemViewType() {
		return 2;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_rv_contacts;
	}

	@Override
	public void convert(BaseViewHolder helper, BaseNode data) {
		FriendLink friendLink = (FriendLink) data;
		helper.setText(R.id.tv_username, friendLink.getNickname());
		MyFriendsAdapter adapter = (MyFriendsAdapter) getAdapter();
		boolean isCheckable = adapter.isCheckable();
		// The right label appears only when the adapter is checkable and the link is
		// TYPE_MY_GROUP; every other case hides it.
		if (isCheckable && friendLink.getType() == FriendLink.LinkType.TYPE_MY_GROUP) {
			helper.setText(R.id.tv_right, friendLink.getRightText());
			helper.setVisible(R.id.tv_right, true);
		} else {
			helper.setGone(R.id.tv_right, true);
		}
		GlideUtils.getInstance().loadRoundImage(getContext(), friendLink.getIdRes(), (ImageView) helper.getView(R.id.iv_avatar));
		int newFriendNum = friendLink.getNewFriendNum();
		TextView tvNewFriendNum = (TextView) helper.getView(R.id.tv_newFriendNum);
		// A count above zero fills and shows the badge, so 3 shows "3"; zero or less hides the
		// badge if it is visible.
		if (newFriendNum > 0) {
			tvNewFriendNum.setText(String.valueOf(newFriendNum));
			tvNewFriendNum.setVisibility(View.VISIBLE);
		} else if (tvNewFriendNum.getVisibility() == View.VISIBLE) {
			tvNewFriendNum.setVisibility(View.GONE);
		}
	}
}
