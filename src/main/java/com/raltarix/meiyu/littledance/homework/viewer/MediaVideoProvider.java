/*
 * Binds video rows: each row shows its cover image and a play button. Every row is tagged with one
 * SuperPlayerImpl, which this provider creates on the first bind and shares across all rows. The
 * row's player widgets are stored as tags on the play button so that code handling the play click
 * can find them. When a row leaves the screen while the shared player is playing or paused, the
 * player is stopped and the row is put back to showing its cover.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

public class MediaVideoProvider extends MediaImageProvider {
	/**
	 * 作用：当前界面使用的播放器对象，用于回收播放器
	 */
	SuperPlayerImpl mSuperPlayer = null;

	@Override
	public int getItemViewType() {
		return MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO.ordinal();
	}

	@Override
	public void convert(BaseViewHolder holder, MediaFileInfo bean) {
		String coverImgPath;
		ImageView ivVideo;
		TextView tvTime;
		coverImgPath = bean.getCoverImagePath();
		ivVideo = holder.getView(R.id.iv_src);
		tvTime = holder.getView(R.id.tv_time);
		holder.setGone(R.id.tv_time, true);
		holder.setGone(R.id.superplayer_iv_full_screen, true);
		// 先默认隐藏全屏按钮，防止在还没加载出来封面的情况下，就提前显示按钮
		holder.setGone(R.id.iv_play, false);
		// 默认显示播放按钮
		loadCoverImage(ivVideo, coverImgPath, 200);

		ImageView ivPlay = holder.getView(R.id.iv_play);
		ImageView mIvLoading = holder.getView(R.id.iv_loading);
		ImageView mIvFullScreen = holder.getView(R.id.superplayer_iv_full_screen);
		TXCloudVideoView mPlayVideo = holder.getView(R.id.superplayer_cloud_video_view);


		GlideApp.with(getContext())
				.asGif()
				.load(R.drawable.player_loading)
				.placeholder(R.drawable.play)
				.into(mIvLoading);
		// Binding only preloads the GIF; the loading indicator stays hidden until other code shows
		// it.
		mIvLoading.setVisibility(View.GONE);

		// 播放器对象需要保存下来，这样在回收的时候可以回收掉
		if (mSuperPlayer == null) {
			// Built once with the first bound row's video view; later rows reuse this same
			// instance and its original video view.
			mSuperPlayer = new SuperPlayerImpl(getContext(), mPlayVideo);
		}

		// 把每次列表等待重用的时候，遗留下来的控件对象都扔到tag里面，方便复用的时候恢复出来
		ivPlay.setTag(R.id.superplayer_cloud_video_view, mPlayVideo);
		ivPlay.setTag(R.id.iv_src, ivVideo);
		ivPlay.setTag(R.id.superplayer_iv_full_screen, mIvFullScreen);
		ivPlay.setTag(R.id.iv_loading, mIvLoading);
		ivPlay.setTag(R.id.tv_time, tvTime);

		// 用SuperPlayerImpl对象作为标识，复用的时候可以据此判断当前播放的对象
		ivPlay.setTag(mSuperPlayer);
		mIvFullScreen.setTag(mSuperPlayer);
		mPlayVideo.setTag(mSuperPlayer);
	}

	@Override
	public void onViewDetachedFromWindow(BaseViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// 回收被滑出屏幕的视频界面，停止播放，隐藏掉播放器界面，避免之前的播放界面悬浮在列表上方滑动
		if (mSuperPlayer != null
				&& (mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING
				|| mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE)) {
			ImageView ivPlay = holder.getView(R.id.iv_play);
			// A visible play button means this row is showing its cover rather than the active
			// video, so the shared player is left running for whichever row owns it.
			if (ivPlay == null || ivPlay.getVisibility() == View.VISIBLE) {
				return;
			}
			mSuperPlayer.stop();

			TXCloudVideoView playVideo = holder.getView(R.id.superplayer_cloud_video_view);
			ImageView ivVideo = holder.getView(R.id.iv_src);
			ImageView ivFullScreen = holder.getView(R.id.superplayer_iv_full_screen);
			ImageView ivLoading = holder.getView(R.id.iv_loading);
			TextView tvTime = holder.getView(R.id.tv_time);

			// 滑出屏幕外，显示封面，隐藏播放器相关控件
			if (ivVideo != null) {
				ivVideo.setVisibility(View.VISIBLE);
			}
			if (playVideo != null && playVideo.getVisibility() == View.VISIBLE) {
				// INVISIBLE rather than GONE keeps these widgets' layout space while they are
				// hidden.
				playVideo.setVisibility(View.INVISIBLE);
			}
			if (ivFullScreen != null && ivFullScreen.getVisibility() == View.VISIBLE) {
				ivFullScreen.setVisibility(View.INVISIBLE);
			}
			if (ivLoading != null && ivLoading.getVisibility() == View.VISIBLE) {
				ivLoading.setVisibility(View.INVISIBLE);
			}
			if (tvTime != null && tvTime.getVisibility() == View.VISIBLE) {
				tvTime.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_media_video;
	}
}
