/*
 * RecyclerView adapter that lists picked media files for an exercise upload. Each row shows a
 * cover image and a delete button, and video rows also get a play button and a hidden video view.
 * One SuperPlayer is shared by all rows: it is created lazily on the first video row bound.
 * Cross-linked view tags let code holding one row view reach the others. When playback stops, or a
 * playing row scrolls away, the play button and cover reappear and the video view is hidden again.
 */
package com.raltarix.meiyu.littledance.exercise.upload;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.model.SuperPlayer;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.List;

public class ExerciseUploadAdapter extends BaseQuickAdapter<MediaFileInfo, BaseViewHolder> {
    public ExerciseUploadAdapter() {
        super(R.layout.item_exercise_adapter);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MediaFileInfo item) {
        // Prefers the separate cover path. If it is empty or null, Glide loads the original file
        // path instead, so images and videos still show something.
        String url = item.getCoverImagePath();
        if (!TextUtils.isEmpty(url)) {
            GlideUtils.getInstance().loadImage(getContext(), url, holder.getView(R.id.iv_image));
        } else {
            GlideUtils.getInstance().loadImage(getContext(), item.getOrigin_Path(), holder.getView(R.id.iv_image));
        }
        // The row's item is stored on the delete button. onViewDetachedFromWindow reads it back
        // from there, so this tag must be set for every row type.
        ImageView cancelImg = holder.getView(R.id.iv_delete2);
        cancelImg.setTag(item);
        switch (item.getType()) {
            // setGone(id, false) shows a view and setGone(id, true) hides it. Image rows keep
            // delete and hide play.
            case MEDIATYPE_IMAGE:
                holder.setGone(R.id.iv_delete2, false);
                holder.setGone(R.id.iv_play2, true);
                break;
            case MEDIATYPE_VIDEO:
                holder.setGone(R.id.iv_delete2, false);
                holder.setGone(R.id.iv_play2, false);
                holder.setGone(R.id.iv_image, false); // 显示视频封面
                holder.setGone(R.id.superplayer_cloud_video_view, true);
                ImageView playImg = holder.getView(R.id.iv_play2);
                ImageView coverImg = holder.getView(R.id.iv_image);
                TXCloudVideoView videoView = holder.getView(R.id.superplayer_cloud_video_view);
                // The player is bound to the video view of whichever video row is bound first, and
                // later rows reuse that instance. Only one video plays at a time, and the observer
                // is attached just once.
                if (mSuperPlayer == null){
                    mSuperPlayer = new SuperPlayerImpl(getContext(), videoView);
                    mSuperPlayer.setObserver(mSuperPlayerObserver);
                }
                // Each of the play button and the video view is tagged with its sibling views,
                // keyed by view id. Code that only receives one of them can switch the row between
                // cover and playback without the holder.
                playImg.setTag(R.id.superplayer_cloud_video_view,videoView);
                playImg.setTag(R.id.iv_image,coverImg);
                playImg.setTag(R.id.iv_delete2,cancelImg);
                videoView.setTag(R.id.iv_play2, playImg);
                videoView.setTag(R.id.iv_image, coverImg);
                videoView.setTag(R.id.iv_delete2, cancelImg);
                ImageView imageView = holder.getView(R.id.iv_image);
                // Decodes a mini thumbnail synchronously from the original file on each bind. If
                // it succeeds, the bitmap replaces the cover image; a null result leaves the
                // Glide-loaded image.
                Bitmap frameImage = ThumbnailUtils.createVideoThumbnail(item.getOrigin_Path(), MediaStore.Video.Thumbnails.MINI_KIND);
                if (frameImage != null) {
                    imageView.setImageBitmap(frameImage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When a row scrolls off screen while its own video is playing, playback stops and the row is
     * reset to cover mode. A recycled view then does not come back showing a live video surface.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        ImageView cancelImg = holder.getView(R.id.iv_delete2);
        MediaFileInfo item = (MediaFileInfo)cancelImg.getTag();
        if (item.getType() == MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO) {
            // The player must exist, be in PLAYING state, and have a play URL equal to this item's
            // original path. Rows whose video is not the one playing are left untouched.
            if (mSuperPlayer != null && mSuperPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING && mSuperPlayer.getPlayURL().equals(item.getOrigin_Path())){
                mSuperPlayer.stop();
                ImageView playImg = holder.getView(R.id.iv_play2);
                ImageView coverImg = holder.getView(R.id.iv_image);
                TXCloudVideoView videoView = holder.getView(R.id.superplayer_cloud_video_view);
                playImg.setVisibility(View.VISIBLE);
                coverImg.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Package-private and exposed through getSuperPlayer so the hosting screen can control or
     * release the shared player; it is null until a video row is bound.
     */
    SuperPlayer mSuperPlayer = null;
    public SuperPlayer getSuperPlayer(){
        return mSuperPlayer;
    }
    private SuperPlayerObserver mSuperPlayerObserver = new SuperPlayerObserver() {


        // Scans every item and resets each video row whose original path matches the current play
        // URL. getViewByPosition returns null for rows not on screen, hence the null checks before
        // each visibility change.
        @Override
        public void onPlayStop() {
            List<MediaFileInfo> data = getData();
            if (data == null){
                return;
            }
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getIsVideo()){
                    MediaFileInfo item = data.get(i);
                    if (item.getOrigin_Path() != null && item.getOrigin_Path().equals(mSuperPlayer.getPlayURL())){
                        ImageView playImg = (ImageView) getViewByPosition(i,R.id.iv_play2);
                        ImageView imageView = (ImageView) getViewByPosition(i,R.id.iv_image);
                        TXCloudVideoView videoView = (TXCloudVideoView) getViewByPosition(i,R.id.superplayer_cloud_video_view);
                        if (playImg != null) {
                            playImg.setVisibility(View.VISIBLE);
                        }
                        if (imageView != null){
                            imageView.setVisibility(View.VISIBLE);
                        }
                        if (videoView != null){
                            videoView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };
}
