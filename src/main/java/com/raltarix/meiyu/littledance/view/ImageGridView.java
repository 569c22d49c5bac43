/*
 * Shows media items as a three-column grid or a single horizontal row and plays audio items in
 * place when tapped. A tap goes through the adapter's click listener to audioItemClick, which
 * toggles or restarts the one AudioPlayer and swaps the row's icon for an animated GIF. The
 * player's completion and error callbacks, pauseAudio and stopAudio put the static icon back.
 * mPlayingFileInfo and mPlayingAudioIv record the playing item and its image; both are set
 * together in playAudio and cleared together. initAdapter must run before updateData, because the
 * adapter is created there.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.media.AudioPlayer;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends RecyclerView implements AudioPlayer.PlayCallback{
    private List<MediaFileInfo> mList = new ArrayList<>();
    private HmwkAdapter mAdapter;
    /**
     * Created in every constructor and set to null only by releaseAudioPlayer.
     */
    private AudioPlayer mAudioPlayer;
    /**
     * Once this is cleared by stop, completion, error or release, pauseAudio and resumeAudio no
     * longer change any icon; pauseAudio keeps it so resumeAudio can continue.
     */
    private MediaFileInfo mPlayingFileInfo;
    /**
     * This is the iv_src that was tapped. After scrolling, its recycled row may show another item,
     * which isPlayingIvShown checks before drawing on it.
     */
    private ImageView mPlayingAudioIv;
    private HwkMediaCallback mCallback;

    public ImageGridView(Context context) {
        super(context);
        mAudioPlayer = new AudioPlayer();
        mPlayingFileInfo = null;
        mPlayingAudioIv = null;
    }

    /**
     * Hands the same list object to the adapter and redraws every row. mAdapter must already
     * exist, so this throws NullPointerException if called before initAdapter.
     */
    public void updateData(List<MediaFileInfo> list){
        mList = list;
        mAdapter.setNewInstance(list);
        mAdapter.notifyDataSetChanged();
    }
    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioPlayer = new AudioPlayer();
        mPlayingFileInfo = null;
        mPlayingAudioIv = null;
    }

    public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAudioPlayer = new AudioPlayer();
        mPlayingFileInfo = null;
        mPlayingAudioIv = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback and restores the icon when the view leaves its window, so audio does not
        // keep playing for a list that is gone.
        stopAudio();
    }

    /**
     * When isGrid is true, the grid has three columns, so zero-based item 4 lands in the second
     * row and second column. When isGrid is false, the items form one horizontally scrolling row.
     */
    public void initAdapter(boolean isGrid) {
        mAdapter = new HmwkAdapter();
        mAudioPlayer.setPlayCallback(this);
        if (isGrid) {
            setLayoutManager(new GridLayoutManager(getContext(), 3));
        }else{
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            setLayoutManager(manager);
        }
        setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                MediaFileInfo info = mAdapter.getData().get(position);
                // An audio tap toggles playback on that row's iv_src, and a tap on any other item
                // stops the current audio. The callback then fires for every item except the add
                // tile, audio items included.
                if (info.getIsAudio()){
                    audioItemClick(view.findViewById(R.id.iv_src), info);
                }else{
                    stopAudio();
                }
                if (mCallback!=null && !info.isAddType()){
                    mCallback.onMediaItemClick(view.findViewById(R.id.iv_src), info);
                }
            }
        });
    }

    /**
     * The player calls this when a track ends. It resets the finished item's icon if one can be
     * found, then clears the playing state in any case.
     */
    @Override
    public void onCompletion(String path) {
        if(mPlayingFileInfo!=null && mPlayingAudioIv!=null){
            // Items with res_id > 0 show state on their row's _play view, found by position.
            // getViewByPosition gives null for a row that is not bound, and then no icon changes.
            // Other items use the clicked ImageView, while its row still shows the item, and get
            // their cover image back.
            if (mPlayingFileInfo.getRes_id()>0 && mAdapter!=null && mAdapter.getData()!=null) {
                // indexOf uses equals. A result of -1 means the item is no longer in the adapter's
                // data, for example after updateData replaced the list.
                int pos = mAdapter.getData().indexOf(mPlayingFileInfo);
                if (pos >= 0) {
                    ImageView playIv = (ImageView) mAdapter.getViewByPosition(pos, R.id._play);
                    if (playIv != null) {
                        GlideApp.with(this)
                                .load(R.drawable.ic_play_small)
                                .placeholder(R.drawable.ic_play_small)
                                .into(playIv);
                    }
                }
            }else if (isPlayingIvShown()){
                GlideApp.with(this)
                        .load(mPlayingFileInfo.getCoverImagePath())
                        .placeholder(R.drawable.audio)
                        .into(mPlayingAudioIv);
            }
        }
        // Once this is cleared, resumeAudio does nothing until another item is played.
        mPlayingFileInfo = null;
        mPlayingAudioIv = null;
    }

    @Override
    public void OnPrepared() {

    }

    @Override
    public void onProgress(long currentPosition, long duration) {
    }

    /**
     * Runs the same icon reset and state clearing as onCompletion, but when the player reports a
     * failure.
     */
    @Override
    public void onError() {
        if(mPlayingFileInfo!=null && mPlayingAudioIv!=null){
            if (mPlayingFileInfo.getRes_id()>0 && mAdapter!=null && mAdapter.getData()!=null) {
                int pos = mAdapter.getData().indexOf(mPlayingFileInfo);
                if (pos >= 0) {
                    ImageView playIv = (ImageView) mAdapter.getViewByPosition(pos, R.id._play);
                    if (playIv != null) {
                        GlideApp.with(this)
                                .load(R.drawable.ic_play_small)
                                .placeholder(R.drawable.ic_play_small)
                                .into(playIv);
                    }
                }
            }else if (isPlayingIvShown()){
                GlideApp.with(this)
                        .load(mPlayingFileInfo.getCoverImagePath())
                        .placeholder(R.drawable.audio)
                        .into(mPlayingAudioIv);
            }
        }
        mPlayingFileInfo = null;
        mPlayingAudioIv = null;
    }

    /**
     * Compares the player's current path with the item's valid media path. If they match, a
     * playing track pauses and a paused one plays on without reloading. Otherwise a playing track
     * is stopped first, which also resets its icon, and the new path is loaded with startPlay.
     */
    private void audioItemClick(ImageView playIv, MediaFileInfo fileInfo){
        if(mAudioPlayer!=null && mAudioPlayer.getPath()!=null &&
                mAudioPlayer.getPath().equals(fileInfo.getValidMediaPath())){
            if (mAudioPlayer.isPlaying()) {
                pauseAudio();
            } else {
                playAudio(fileInfo, playIv, false);
            }
        }else{
            if (mAudioPlayer!=null){
                if (mAudioPlayer.isPlaying()){
                    stopAudio();
                }
                playAudio(fileInfo,playIv,true);
            }
        }
    }
    /**
     * 用GIF播放动画
     */

    private void playAudio(MediaFileInfo homeworkFile,ImageView playIv, boolean isResetUrl){
        // When isResetUrl is true, the item's path is loaded through startPlay; when false, play
        // resumes whatever the player already holds. The GIF is set before playback starts, and
        // the playing state is recorded afterwards.
        if(mAudioPlayer==null )
            return;
         // 是在线资源还是本地资源
        if (homeworkFile.getRes_id() > 0 && mAdapter!=null && mAdapter.getData()!=null) {
            // The row is found by position because the tapped view is iv_src, not the _play view
            // these items use. If the item is not found or its row is unbound, it gets no
            // animation.
            int pos = mAdapter.getData().indexOf(homeworkFile);
            if (pos >= 0) {
                ImageView paly2Iv = (ImageView) mAdapter.getViewByPosition(pos, R.id._play);
                if (paly2Iv != null) {
                    GlideApp.with(this)
                            .asGif()
                            .load(R.drawable.audio_playing_small)
                            .placeholder(R.drawable.ic_play_small)
                            .into(paly2Iv);
                }
            }
        }else {
            GlideApp.with(this)
                    .asGif()
                    .load(R.drawable.audio_playing)
                    .placeholder(R.drawable.audio)
                    .into(playIv);
        }
        if (isResetUrl) {
            mAudioPlayer.startPlay(homeworkFile.getValidMediaPath());
        } else {
            mAudioPlayer.play();
        }
        mPlayingFileInfo = homeworkFile;
        mPlayingAudioIv = playIv;
        ApplicationImpl.stopAudioMaterialPlay(getContext());
    }

    /**
     * Restores the static icon but keeps both playing fields, so resumeAudio can bring back the
     * GIF for the same track. The player is paused only if it reports playing.
     */
    public void pauseAudio(){
        if(mPlayingFileInfo !=null && mPlayingAudioIv !=null){
            if (mPlayingFileInfo.getRes_id()>0 && mAdapter!=null && mAdapter.getData()!=null) {
                int pos = mAdapter.getData().indexOf(mPlayingFileInfo);
                if (pos >= 0) {
                    ImageView playIv = (ImageView) mAdapter.getViewByPosition(pos, R.id._play);
                    if (playIv != null) {
                        GlideApp.with(this)
                                .load(R.drawable.ic_play_small)
                                .placeholder(R.drawable.ic_play_small)
                                .into(playIv);
                    }
                }
            }else if (isPlayingIvShown()){
                GlideApp.with(this)
                        .load(mPlayingFileInfo.getCoverImagePath())
                        .placeholder(R.drawable.audio)
                        .into(mPlayingAudioIv);
            }
        }
        if (mAudioPlayer!=null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
    }

    /**
     * Needs both playing fields, so it acts after a pause but not after stop, completion, error or
     * release. The player resumes even when no icon could be updated.
     */
    public void resumeAudio(){
        if(mPlayingAudioIv !=null && mPlayingFileInfo !=null){
            if (mPlayingFileInfo.getRes_id()>0 && mAdapter!=null && mAdapter.getData()!=null) {
                int pos = mAdapter.getData().indexOf(mPlayingFileInfo);
                if (pos >= 0) {
                    ImageView playIv = (ImageView) mAdapter.getViewByPosition(pos, R.id._play);
                    if (playIv != null) {
                        GlideApp.with(this)
                                .asGif()
                                .load(R.drawable.audio_playing_small)
                                .placeholder(R.drawable.ic_play_small)
                                .into(playIv);
                    }
                }
            }else if (isPlayingIvShown()){
                GlideApp.with(this)
                        .asGif()
                        .load(R.drawable.audio_playing)
                        .placeholder(R.drawable.audio)
                        .into(mPlayingAudioIv);
            }
            if (mAudioPlayer!=null) {
                mAudioPlayer.play();
            }
        }
    }

    /**
     * mAudioPlayer stays set after stop, unlike in releaseAudioPlayer.
     */
    public void stopAudio(){
        if(mPlayingFileInfo !=null && mPlayingAudioIv !=null){
            if (mPlayingFileInfo.getRes_id()>0 && mAdapter!=null && mAdapter.getData()!=null) {
                int pos = mAdapter.getData().indexOf(mPlayingFileInfo);
                if (pos >= 0) {
                    ImageView playIv = (ImageView) mAdapter.getViewByPosition(pos, R.id._play);
                    if (playIv != null) {
                        GlideApp.with(this)
                                .load(R.drawable.ic_play_small)
                                .placeholder(R.drawable.ic_play_small)
                                .into(playIv);
                    }
                }
            }else if (isPlayingIvShown()){
                GlideApp.with(this)
                        .load(mPlayingFileInfo.getCoverImagePath())
                        .placeholder(R.drawable.audio)
                        .into(mPlayingAudioIv);
            }
        }
        if (mAudioPlayer!=null) {
            mAudioPlayer.stop();
        }
        mPlayingFileInfo = null;
        mPlayingAudioIv = null;
    }

    /**
     * Resets no icon. Afterwards audioItemClick and playAudio do nothing, and only a constructor
     * creates a new player.
     */
    public void releaseAudioPlayer(){
        if (mAudioPlayer!=null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        mPlayingFileInfo = null;
        mPlayingAudioIv = null;
    }

    /**
     * Compares by reference whether the row now bound to the playing item still holds the tapped
     * ImageView. A recycled row belonging to another item would otherwise get this item's cover.
     */
    private boolean isPlayingIvShown(){
        if (mAdapter == null) return false;
        int pos = mAdapter.getData().indexOf(mPlayingFileInfo);
        return pos >= 0 && mAdapter.getViewByPosition(pos, R.id.iv_src) == mPlayingAudioIv;
    }

    public void setHwkMediaCallback(HwkMediaCallback callback){
        this.mCallback = callback;
    }

    /**
     * convert hides ll_title and iv_play first, because recycled holders keep the previous item's
     * visibility.
     */
    static class HmwkAdapter extends BaseQuickAdapter<MediaFileInfo, BaseViewHolder>{

        public HmwkAdapter() {
            super(R.layout.item_image_radius);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, MediaFileInfo item) {
            holder.setGone(R.id.ll_title, true);
            holder.setGone(R.id.iv_play, true);
            // Material audio (res_id > 0) shows a fixed cover and its origin name instead of a
            // loaded image.
            if (item.getRes_id()>0 && item.getType()== MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO) {
                holder.setGone(R.id.ll_title, false);
                holder.setImageResource(R.id.iv_src, R.drawable.cover_material);
                holder.setText(R.id.tv_title, item.getOrigin_name());
            }else{
                // The cover path wins, and an empty or null cover falls back to the image path.
                // The play badge is shown only for videos.
                String path = item.getCoverImagePath();
                if (!TextUtils.isEmpty(path)){
                    GlideUtils.getInstance().loadImage(getContext(),path,holder.getView(R.id.iv_src));
                }else{
                    GlideUtils.getInstance().loadImage(getContext(),item.getImagePath(),holder.getView(R.id.iv_src));
                }
                holder.setGone(R.id.iv_play, !item.getIsVideo());
            }
        }
    }

    public interface HwkMediaCallback{
        void onMediaItemClick(ImageView view, MediaFileInfo info);
    }
}
