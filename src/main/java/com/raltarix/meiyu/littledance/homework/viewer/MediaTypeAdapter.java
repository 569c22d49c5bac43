/*
 * Feeds a mixed media list into a multi-type RecyclerView adapter, choosing an image, video, audio
 * or text provider for each row from the item's type ordinal. setMediaData builds the list with an
 * optional comment row first. getPlayingVideoItemIndex later scans the bound video rows to find
 * which one the player tagged on them is showing.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaTypeAdapter extends BaseProviderMultiAdapter<MediaFileInfo> {
	private ArrayList<MediaFileInfo> mList;

	public MediaTypeAdapter() {
		super();
		addItemProvider(new MediaImageProvider());
		addItemProvider(new MediaVideoProvider());
		addItemProvider(new MediaAudioProvider());
		addItemProvider(new MediaTextProvider());
	}

	/**
	 * With isExVer true, the image, video and audio rows use the Ex providers and their layouts;
	 * the text provider is the same in both cases.
	 */
	public MediaTypeAdapter(boolean isExVer) {
		super();
		if (isExVer) {
			addItemProvider(new MediaImageExProvider());
			addItemProvider(new MediaVideoExProvider());
			addItemProvider(new MediaAudioExProvider());
			addItemProvider(new MediaTextProvider());
		} else {
			addItemProvider(new MediaImageProvider());
			addItemProvider(new MediaVideoProvider());
			addItemProvider(new MediaAudioProvider());
			addItemProvider(new MediaTextProvider());
		}
	}

	@Override
	protected int getItemType(List<? extends MediaFileInfo> data, int position) {
		int itemType = data.get(position).getType().ordinal();
		// Ordinals above 3 are folded into 3, so an ordinal of 5, for example, is drawn by the
		// provider registered for view type 3.
		if (itemType > 3) {
			itemType = 3;
		}
		return itemType;
	}

	public void setMediaData(ArrayList<MediaFileInfo> objList, String comment) {
		// A fresh list on each call, so earlier items are replaced rather than appended to.
		mList = new ArrayList<>();

		// 照片评语列表数据处理
		if (!TextUtils.isEmpty(comment)) {
			MediaFileInfo imgInfo = new MediaFileInfo(MediaFileInfo.MediaItemType.MEDIATYPE_ADD, "");
			imgInfo.setOrigin_name(comment);
			mList.add(imgInfo);
		}
		// 照片数据列表处理
		if (objList != null && objList.size() > 0) {
			mList.addAll(objList);
			for (int i = 0; i < objList.size(); i++) {
				// This resets the state of the caller's own objects, because mList holds the same
				// references.
				objList.get(i).setState(0);
			}
		}
		setNewInstance(mList);
		notifyDataSetChanged();
	}

	public int getPlayingVideoItemIndex() {
		List<MediaFileInfo> mediaFileInfos = getData();
		if (mediaFileInfos == null || mediaFileInfos.size() == 0) {
			return -1;
		}
		for (int i = 0; i < mediaFileInfos.size(); i++) {
			if (mediaFileInfos.get(i).getIsVideo()) {
				MediaFileInfo fileInfo = mediaFileInfos.get(i);
				// Returns null for rows whose holder is not currently bound, and those rows are
				// skipped.
				ImageView ivPlay = (ImageView) getViewByPosition(i, R.id.iv_play);
				if (ivPlay == null) {
					continue;
				}
				SuperPlayerImpl superPlayer = (SuperPlayerImpl) ivPlay.getTag();
				if (superPlayer == null) {
					continue;
				}
				if (TextUtils.isEmpty(superPlayer.getPlayURL())) {
					// An empty URL means nothing is loaded in the player, so the search stops and
					// -1 is returned.
					break;
				}
				//某些情况需要根据本地数据来判断是否是当前正在播放的视频，在切换主页面和预览页面时，
				// tag存入的媒体路径有可能是http＋网络播放路径，这时候用本地路径来做标识
				if (fileInfo.getValidMediaPath() != null
						&& fileInfo.getValidMediaPath().equals(superPlayer.getPlayURL())) {
					return i;
				}
				String url = (String) ivPlay.getTag(R.id.iv_play);
				if (!TextUtils.isEmpty(url) && url.equals(superPlayer.getPlayURL())) {
					return i;
				}
			}
		}
		return -1;
	}
}
