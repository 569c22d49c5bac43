/*
 * Lists ShareInfo entries with BaseQuickAdapter, binding each one into a single share-item layout
 * with a day, a month, text and a round image.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.ShareInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class GoodFriendsAdapter extends BaseQuickAdapter<ShareInfo, BaseViewHolder> {

	public GoodFriendsAdapter() {
		// One layout serves every row, so there is no per-type view handling.
		super(R.layout.item_rv_good_friends_share);
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, ShareInfo shareInfo) {
		if (baseViewHolder == null)
			return;
		baseViewHolder.setText(R.id.tv_day, shareInfo.getDay());
		baseViewHolder.setText(R.id.tv_month, shareInfo.getMonth());
		baseViewHolder.setText(R.id.tv_content, shareInfo.getContent());
		// The image is loaded into iv_item through the shared GlideUtils instance as a rounded
		// image.
		GlideUtils.getInstance().loadRoundImage(getContext(), shareInfo.getImageUrl(), (ImageView) baseViewHolder.getView(R.id.iv_item));
	}
}
