/*
 * Binds a plain text row in the media list: the row shows the item's origin name, which
 * MediaTypeAdapter uses to carry the comment text.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.view.View;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;

public class MediaTextProvider extends BaseItemProvider<MediaFileInfo> {
	@Override
	public int getItemViewType() {
		// Registers under the MEDIATYPE_ADD ordinal, the same type setMediaData gives the comment
		// item.
		return MediaFileInfo.MediaItemType.MEDIATYPE_ADD.ordinal();
	}

	@Override
	public void convert(BaseViewHolder holder, MediaFileInfo bean) {
		holder.setText(R.id.tv_content, bean.getOrigin_name());
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_media_text;
	}

	@Override
	public void onClick(BaseViewHolder helper, View view, MediaFileInfo data, int position) {
	}

	@Override
	public boolean onLongClick(BaseViewHolder helper, View view, MediaFileInfo data, int position) {
		// Returning true consumes the long press, so no further long-click handling runs.
		return true;
	}
}
