/*
 * Binds a FriendItem node into the shared contacts row as view type 1, filling in the nickname and
 * a round avatar, and asks the owning MyFriendsAdapter whether rows are checkable to decide if a
 * selection mark is shown.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.widget.ImageView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.FriendItem;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

/**
 * 普通联系人提供类
 */
public class FriendItemProvider extends BaseNodeProvider {
	@Override
	public int getItemViewType() {
		return 1;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_rv_contacts;
	}

	@Override
	public void convert(BaseViewHolder helper, BaseNode data) {
		FriendItem friendItem = (FriendItem) data;
		// The cast assumes this provider is only registered on a MyFriendsAdapter.
		MyFriendsAdapter adapter = (MyFriendsAdapter) getAdapter();
		boolean isCheckable = adapter.isCheckable();
		helper.setText(R.id.tv_username, friendItem.getNickname());
		GlideUtils.getInstance().loadRoundImage(getContext(), friendItem.getAvatar(), (ImageView) helper.getView(R.id.iv_avatar));
		if (isCheckable) {
			// The check mark is shown only in checkable mode, and its image follows the item's
			// checked flag.
			helper.setGone(R.id.iv_check, false);
			helper.setImageResource(R.id.iv_check, friendItem.isChecked() ? R.drawable.select : R.drawable.unselect);
		}
	}
}
