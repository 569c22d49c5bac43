/*
 * Shows one homework post passed in by intent (author name, avatar, creation time, text and a
 * vertical list of image, audio and video items) and lets the user play media inside the list or
 * open images and videos in other screens. Row taps arrive through one child-click listener, which
 * routes them to helpers that look up the row's views through the adapter and read the row's
 * player from the play button's tags. The video helpers act only on the row the adapter reports as
 * playing, and audio in every row is stopped before a video or image screen starts. Lifecycle
 * hooks pause or stop playback, and onActivityResult feeds the state returned by the full-screen
 * player back into the inline player.
 */
package com.raltarix.meiyu.littledance.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectACLResult;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef.PlayerState;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerImpl;
import com.tencent.liteav.demo.superplayer.model.SuperPlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.homework.viewer.MediaTypeAdapter;
import com.raltarix.meiyu.littledance.media.AudioPlayer;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.utils.CosUtility;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click listener only for the back button; taps inside rows go through the
 * adapter's child-click listener instead.
 */
public class HmwkBrowserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the screens started here, plus the message code that carries a resolved
     * video URL back through mHandler to playVideo.
     */
    public static final int ACTIVITY_EDIT_IMAGE_REQ = 4130;
    public static final int ACTIVITY_PLAY_VIDEO_REQ = 4131;
    public static final int ACTIVITY_VIEW_IMAGE_REQ = 4132;
    public static final int MSG_PLAY_VIDEO = 4352;

    private RecyclerView rvImage;
    private MediaTypeAdapter mAdapter;
    private TextView tvRight;

    private MediaBanner bannerInfo;
    /**
     * When true, tapping an image opens the cropping editor instead of the viewer; read from the
     * "isEditModel" extra, default false.
     */
    private boolean editable = false;

    /**
     * Set when the full-screen player returns with result code 4129, so that the following
     * onResume skips its automatic resumeVideo; Android delivers onActivityResult before onResume,
     * and onResume clears the flag each time.
     */
    private boolean bReturnFromFullScreenPlayer = false;
    /**
     * Row index of the last image opened in the viewer, or -1 for none; used to refresh that row
     * once the viewer reports load_ok.
     */
    private int m_last_click_image_item = -1;

    /**
     * Player of the row sent to full screen; only the full-screen tap sets it, and
     * onActivityResult uses it when that screen returns.
     */
    private SuperPlayerImpl mPlayingSuperPlayer = null;
    /**
     * Position to seek to on the next resumeVideo that finds the player paused; 0 means no seek,
     * and it is put back to 0 after use.
     */
    private int resumeFromPos = 0;

    /**
     * Built with the no-argument Handler constructor while the activity object is created, so its
     * messages run on that thread's looper; this is how the ACL callbacks hand a URL back to
     * playVideo.
     */
    private MyHandler mHandler = new MyHandler();

    private CosUtility cosUtil;
    /**
     * Handles only MSG_PLAY_VIDEO, whose bundle holds "position" and "videoUrl", and starts that
     * row through playVideo(int, String); other message codes are ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_PLAY_VIDEO) {
                String videoUrl = msg.getData().getString("videoUrl");
                int index = msg.getData().getInt("position");
                playVideo(index, videoUrl);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_hmwk_browser);
        // initView must run before initAdapter, because initAdapter reads the files and text from
        // bannerInfo, which initView loads from the intent.
        initView();
        initAdapter();
        cosUtil = new CosUtility(this);
    }

    @Override
    protected void onPause() {
        // Stops audio in every row, resetting its icons, and pauses whichever video is playing; -1
        // tells pauseVideo to match any row.
        stopAudio(true);
        pauseVideo(-1);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes a video that onPause paused, unless the full-screen player has just returned, in
        // which case onActivityResult has already chosen to stop, pause or resume it.
        if (!bReturnFromFullScreenPlayer)
            resumeVideo();
        bReturnFromFullScreenPlayer = false;
    }

    @Override
    protected void onDestroy() {
        // Video is stopped first, then audio with changeIconToStop false, so the row icons are
        // left as they are.
        stopVideo();
        stopAudio(false);

        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvRight = findViewById(R.id.tv_right);
        // The right-hand title action is not used on this screen.
        tvRight.setVisibility(View.GONE);

        // banner
        bannerInfo = getIntent().getParcelableExtra("BannerInfo");
        editable = getIntent().getBooleanExtra("isEditModel", false);

        // The caller must supply the "BannerInfo" extra; its nickname, avatar and creation time
        // are read here without a null check.
        TextView tv = findViewById(R.id.tv_nickname);
        tv.setText(bannerInfo.getNickname());

        GlideUtils.getInstance().loadRoundAvatar(this, bannerInfo.getAvatar(), (ImageView) findViewById(R.id.iv_avatar));

        tv = findViewById(R.id.tv_create_time);
        tv.setText(bannerInfo.getCtime());
    }

    private void initAdapter() {
        rvImage = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvImage.setLayoutManager(layoutManager);
        mAdapter = new MediaTypeAdapter();
        rvImage.setAdapter(mAdapter);
        // Only these four child views report clicks; a tap anywhere else in a row never reaches
        // the listener below.
        mAdapter.addChildClickViewIds(R.id.iv_play, R.id.iv_src, R.id.superplayer_cloud_video_view, R.id.superplayer_iv_full_screen);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    // Play button: video rows go through the state logic below, audio rows stop
                    // any video and all audio before starting, and image rows do nothing.
                    case R.id.iv_play: {
                        MediaFileInfo mediaFile = mAdapter.getData().get(position);
                        if (mediaFile.getIsVideo()) {
                            stopAudio(true);

                            // A negative index means no row is playing video, so the tapped row is
                            // simply started.
                            int playingIndex = mAdapter.getPlayingVideoItemIndex();
                            if(playingIndex < 0) {
                                playVideo(position, false);
                                break;
                            }

                            // In a video row the play button's default tag holds that row's
                            // SuperPlayerImpl; without it the tap does nothing.
                            SuperPlayerImpl superPlayer = (SuperPlayerImpl)view.getTag();
                            if(superPlayer == null)
                                break;

                            // Same row: a paused player resumes in place (applying any pending
                            // resumeFromPos), and in any other state playback starts again from
                            // the item's URL.
                            if(playingIndex == position) {
                                // 同一条目中切换播放暂停状态
                                if(superPlayer.getPlayerState() == PlayerState.PAUSE)
                                    resumeVideo();
                                else
                                    playVideo(position, false);
                            }
                            else {
                                // Different row: the row the adapter reports as playing is stopped
                                // only when the tapped row's player reports PLAYING or LOADING,
                                // and then the tapped row is started.
                                if(superPlayer.getPlayerState() == PlayerState.PLAYING
                                   || superPlayer.getPlayerState() == PlayerState.LOADING) {
                                    stopVideo();
                                }

                                playVideo(position, false);
                            }
                        }
                        else if (mediaFile.getIsAudio()){
                            stopVideo();
                            stopAudio(true);
                            playAudio(position);
                        }
                        break;
                    }
                    // Cover tap: an audio row is paused, an image row stops all media and opens
                    // the editor or the viewer depending on editable, and a video cover does
                    // nothing here.
                    case R.id.iv_src: {
                        MediaFileInfo mediaFile = mAdapter.getData().get(position);
                        if (mediaFile.getIsAudio()){
                            pauseAudio(position);
                        }
                        else if (mediaFile.getIsImage()){
                            stopAudio(true);
                            stopVideo();

                            if (editable) {
                                openImageEditor(view, position);
                            } else {
                                openImageViewer(view, position);
                            }
                        }
                        break;
                    }
                    // A tap on the video surface pauses it only if this row is the playing one.
                    case R.id.superplayer_cloud_video_view: {
                        pauseVideo(position);
                        break;
                    }
                    // Full screen: pause inline, remember this row's player and pass its current
                    // position, cast to int, to the full-screen screen; the result is handled in
                    // onActivityResult under ACTIVITY_PLAY_VIDEO_REQ.
                    case R.id.superplayer_iv_full_screen: {
                        pauseVideo(position);

                        mPlayingSuperPlayer = (SuperPlayerImpl)view.getTag();
                        int pos = (int)(mPlayingSuperPlayer.getCurPosition());
                        openVPlayerActivity(position, pos, true);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // Rows are filled last, after the listener is attached, from the banner's files and text.
        ArrayList<MediaFileInfo> files = bannerInfo.getFiles();
        mAdapter.setMediaData(files, bannerInfo.getContent());
    }

    /**
     * Starts a row from a URL that is already resolved: binds the player to the row's video
     * surface, attaches the shared observer, plays, and swaps the play button and cover for the
     * surface and a loading indicator. It returns without effect when the row has no bound view or
     * either tag is missing.
     */
    private void playVideo(int index, String videoUrl) {
        ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(index, R.id.iv_play);
        if(ivPlay == null)
            return;

        SuperPlayerImpl supPlayer = (SuperPlayerImpl)ivPlay.getTag();
        TXCloudVideoView vVideoView = (TXCloudVideoView)ivPlay.getTag(R.id.superplayer_cloud_video_view);

        if(supPlayer != null && vVideoView != null) {
            supPlayer.setPlayerView(vVideoView);
            supPlayer.setObserver(mSuperPlayerObserver);

            SuperPlayerModel superPlayerModel = new SuperPlayerModel();
            superPlayerModel.title = "";
            superPlayerModel.url = videoUrl;
            supPlayer.play(superPlayerModel);

            ImageView ivSrc = (ImageView)ivPlay.getTag(R.id.iv_src);
            ImageView ivLoading = (ImageView)ivPlay.getTag(R.id.iv_loading);

            ivPlay.setVisibility(View.INVISIBLE);
            // The play button's R.id.iv_play tag records the URL now playing in this row.
            ivPlay.setTag(R.id.iv_play, superPlayerModel.url);
            vVideoView.setVisibility(View.VISIBLE);
            if(ivSrc != null)
                ivSrc.setVisibility(View.INVISIBLE);

            if(ivLoading != null)
                ivLoading.setVisibility(View.VISIBLE);

            ApplicationImpl.stopAudioMaterialPlay(this);
        }
    }
    /**
     * With cosACL false it does the same as playVideo(int, String), using the item's media path
     * directly. With cosACL true it first fetches the object's ACL and then posts MSG_PLAY_VIDEO,
     * so the row starts on the handler's thread. Every call shown here passes false.
     */
    private void playVideo(int index, boolean cosACL) {
        MediaFileInfo mediaInfo = mAdapter.getData().get(index);
        if(cosACL) {
            CosUtility.getCosObjectACL(this, mediaInfo.getValidMediaPath(),
                    new CosUtility.OnGetObjectAclListener() {

                        @Override
                        public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult result) {
                            // The object counts as private until a grant to the fixed group URI
                            // below is found; a private object is played through a presigned URL
                            // and any other from its plain path.
                            boolean bIsPrivate = true;
                            GetObjectACLResult getObjAclResult = (GetObjectACLResult) result;
                            AccessControlPolicy policy = getObjAclResult.accessControlPolicy;

                            AccessControlPolicy.AccessControlList list = policy.accessControlList;
                            List<AccessControlPolicy.Grant> grants = list.grants;

                            // Example: a list that grants only the owner leaves bIsPrivate true,
                            // while one grant whose grantee URI matches ends the loop with false.
                            // Grants without a grantee or URI are skipped.
                            for(int i = 0; i < grants.size(); i++) {
                                AccessControlPolicy.Grant grant = grants.get(i);

                                if(grant.grantee != null && grant.grantee.uri != null) {
                                    if(grant.grantee.uri.equals("http://cam.qcloud.com/groups/global/AllUsers")) {
                                        bIsPrivate = false;
                                        break;
                                    }
                                }
                            }

                            Message msg = Message.obtain();
                            msg.what = MSG_PLAY_VIDEO;
                            Bundle data = new Bundle();
                            data.putInt("position", index);
                            if(bIsPrivate)
                                data.putString("videoUrl", CosUtility.getPresignedUrl(HmwkBrowserActivity.this, mediaInfo.getValidMediaPath()));
                            else
                                data.putString("videoUrl", mediaInfo.getValidMediaPath());
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                        @Override
                        public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException exception, CosXmlServiceException serviceException) {
                            Message msg = Message.obtain();
                            msg.what = MSG_PLAY_VIDEO;
                            Bundle data = new Bundle();
                            data.putInt("position", index);
                            data.putString("videoUrl", mediaInfo.getValidMediaPath());
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                    });
        }
        else {
            ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(index, R.id.iv_play);
            if (ivPlay == null)
                return;

            SuperPlayerImpl supPlayer = (SuperPlayerImpl) ivPlay.getTag();
            TXCloudVideoView vVideoView = (TXCloudVideoView) ivPlay.getTag(R.id.superplayer_cloud_video_view);

            if (supPlayer != null && vVideoView != null) {
                supPlayer.setPlayerView(vVideoView);
                supPlayer.setObserver(mSuperPlayerObserver);

                SuperPlayerModel superPlayerModel = new SuperPlayerModel();
                superPlayerModel.title = "";
                superPlayerModel.url = mediaInfo.getValidMediaPath();
                supPlayer.play(superPlayerModel);

                ImageView ivSrc = (ImageView)ivPlay.getTag(R.id.iv_src);
                ImageView ivLoading = (ImageView)ivPlay.getTag(R.id.iv_loading);

                ivPlay.setVisibility(View.INVISIBLE);
                ivPlay.setTag(R.id.iv_play, superPlayerModel.url);
                vVideoView.setVisibility(View.VISIBLE);
                if(ivSrc != null)
                    ivSrc.setVisibility(View.INVISIBLE);

                if(ivLoading != null)
                    ivLoading.setVisibility(View.VISIBLE);

                ApplicationImpl.stopAudioMaterialPlay(this);
            }
        }
    }

    /**
     * Stops the playing row's player if it is playing, paused or loading, then shows the cover and
     * play button again and hides the video surface and full-screen button; in any other state, or
     * when the row has no view, nothing changes.
     */
    private void stopVideo() {
        int playingIndex = mAdapter.getPlayingVideoItemIndex();
        // Indices outside the current data, including -1 for none, return early.
        if(playingIndex < 0 || playingIndex >= mAdapter.getData().size())
            return;

        ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(playingIndex, R.id.iv_play);
        if(ivPlay == null)
            return;

        SuperPlayerImpl superPlayer = (SuperPlayerImpl) ivPlay.getTag();
        if(superPlayer == null)
            return;

        if(superPlayer.getPlayerState() == PlayerState.PLAYING
                || superPlayer.getPlayerState() == PlayerState.PAUSE
                || superPlayer.getPlayerState() == PlayerState.LOADING) {

            superPlayer.stop();
            TXCloudVideoView vVideoView = (TXCloudVideoView)ivPlay.getTag(R.id.superplayer_cloud_video_view);
            ImageView ivSrc = (ImageView)ivPlay.getTag(R.id.iv_src);
            ImageView ivFullScreenPlay = (ImageView)ivPlay.getTag(R.id.superplayer_iv_full_screen);

            ivPlay.setVisibility(View.VISIBLE);
            if(ivSrc != null)
                ivSrc.setVisibility(View.VISIBLE);

            if(vVideoView != null)
                vVideoView.setVisibility(View.INVISIBLE);

            if(ivFullScreenPlay != null)
                ivFullScreenPlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pauses the playing row when index equals it or is -1, and only while it is PLAYING or
     * LOADING; it shows the play button and hides the full-screen button but leaves the video
     * surface as it is.
     */
    private void pauseVideo(int index) {
        int playingIndex = mAdapter.getPlayingVideoItemIndex();
        if(playingIndex < 0 || playingIndex >= mAdapter.getData().size())
            return;

        // 播放区暂停状态
        ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(playingIndex, R.id.iv_play);
        if(ivPlay == null)
            return;

        SuperPlayerImpl superPlayer = (SuperPlayerImpl) ivPlay.getTag();
        if(superPlayer == null)
            return;

        if((playingIndex == index || index == -1)
                && (superPlayer.getPlayerState() == PlayerState.PLAYING
                   || superPlayer.getPlayerState() == PlayerState.LOADING)) {

            superPlayer.pause();
            ImageView ivFullScreenPlay = (ImageView)ivPlay.getTag(R.id.superplayer_iv_full_screen);

            ivPlay.setVisibility(View.VISIBLE);

            if(ivFullScreenPlay != null)
                ivFullScreenPlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only when the playing row's player is PAUSE: it resumes, restores the playing layout,
     * then applies any pending resumeFromPos. Example: full screen returns paused at position 42,
     * so resumeFromPos is 42; the next resume seeks there and sets it back to 0.
     */
    private void resumeVideo() {
        int playingIndex = mAdapter.getPlayingVideoItemIndex();
        if(playingIndex < 0 || playingIndex >= mAdapter.getData().size())
            return;

        // 播放区暂停状态
        ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(playingIndex, R.id.iv_play);
        if(ivPlay == null)
            return;

        SuperPlayerImpl superPlayer = (SuperPlayerImpl) ivPlay.getTag();
        if(superPlayer == null)
            return;

        if(superPlayer.getPlayerState() == PlayerState.PAUSE) {

            superPlayer.resume();
            TXCloudVideoView vVideoView = (TXCloudVideoView)ivPlay.getTag(R.id.superplayer_cloud_video_view);
            ImageView ivFullScreenPlay = (ImageView)ivPlay.getTag(R.id.superplayer_iv_full_screen);
            ImageView ivSrc = ivPlay.getTag(R.id.iv_src) != null ? (ImageView) ivPlay
                    .getTag(R.id.iv_src) : null;

            ivPlay.setVisibility(View.INVISIBLE);

            if(ivSrc != null)
                ivSrc.setVisibility(View.INVISIBLE);

            if(ivFullScreenPlay != null)
                ivFullScreenPlay.setVisibility(View.VISIBLE);

            if(vVideoView != null)
                vVideoView.setVisibility(View.VISIBLE);

            if(resumeFromPos > 0) {
                superPlayer.seek(resumeFromPos);
                resumeFromPos = 0;
            }
        }
    }

    /**
     * Starts or continues audio for a row. The animated GIF goes into the large _play view for
     * items with res_id above 0, and into the cover otherwise. If the row's AudioPlayer already
     * holds this file's path it continues with play(); otherwise startPlay loads the path and
     * ApplicationImpl.stopAudioMaterialPlay is called.
     */
    private void playAudio(int index) {
        ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(index, R.id.iv_play);
        if (ivPlay == null)
            return;

        AudioPlayer audioPlayer = (AudioPlayer) ivPlay.getTag();
        ImageView ivSrc = ivPlay.getTag(R.id.iv_src) != null ? (ImageView) ivPlay
                .getTag(R.id.iv_src) : null;
        TextView tvTime = (TextView) mAdapter.getViewByPosition(index, R.id.tv_time);
        ImageView ivAudio = (ImageView) mAdapter.getViewByPosition(index, R.id._play);
        MediaFileInfo mediaFile = mAdapter.getData().get(index);
        if (mediaFile.getRes_id() > 0 && ivAudio != null)
            GlideApp.with(this)
                    .asGif()
                    .load(R.drawable.audio_playing_big)
                    .placeholder(R.drawable.ic_audio)
                    .into(ivAudio);
        else
            GlideApp.with(this)
                    .asGif()
                    .load(R.drawable.audio_playing)
                    .placeholder(R.drawable.audio)
                    .into(ivSrc);

        if (audioPlayer != null
                && audioPlayer.getPath() != null
                && audioPlayer.getPath().equals(mediaFile.getValidMediaPath())) {

            audioPlayer.play();
        }
        else {
            audioPlayer.startPlay(mediaFile.getValidMediaPath());
            ApplicationImpl.stopAudioMaterialPlay(this);
        }
        // While audio plays, the play button is gone and the time text is shown.
        ivPlay.setVisibility(View.GONE);
        tvTime.setVisibility(View.VISIBLE);
    }
    /**
     * Resets the row's audio icon the same way stopAudio does and pauses the player only if it is
     * playing; the play button is shown again either way. Rows with no bound play button or cover
     * are left alone.
     */
    private void pauseAudio(int index) {
        ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(index, R.id.iv_play);
        ImageView ivSrc = (ImageView) mAdapter.getViewByPosition(index, R.id.iv_src);
        ImageView ivAnim = (ImageView) mAdapter.getViewByPosition(index, R.id._play);
        if (ivPlay == null || ivSrc == null)
            return;

        AudioPlayer audioPlayer = (AudioPlayer) ivPlay.getTag();

        if (audioPlayer == null)
            return;

        if (ivAnim != null && mAdapter.getData() != null &&
                mAdapter.getData().get(index) != null &&
                mAdapter.getData().get(index).getRes_id() > 0) {
            ivAnim.setImageResource(R.drawable.ic_audio);
        } else {
            GlideApp.with(this)
                    .load(R.drawable.audio)
                    .placeholder(R.drawable.audio)
                    .into(ivSrc);
        }

        if (audioPlayer.isPlaying()) audioPlayer.pause();
        ivPlay.setVisibility(View.VISIBLE);
    }
    /**
     * Walks every adapter item and stops each one whose play button carries an AudioPlayer tag, so
     * video rows with a SuperPlayerImpl tag and rows with no view are skipped. With
     * changeIconToStop true it also shows the play button, hides the time text and restores the
     * still audio icon.
     */
    private void stopAudio(boolean changeIconToStop) {
        for (int i=0; i<mAdapter.getItemCount(); i++) {
            ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(i, R.id.iv_play);
            if (ivPlay == null)
                continue;

            Object objTag = ivPlay.getTag();
            if (objTag instanceof AudioPlayer) {
                ((AudioPlayer)objTag).stop();

                if(changeIconToStop) {
                    TextView tvTime = (TextView) mAdapter.getViewByPosition(i, R.id.tv_time);
                    ImageView ivAnim = (ImageView) mAdapter.getViewByPosition(i, R.id._play);
                    ivPlay.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.INVISIBLE);
                    if (ivAnim != null && mAdapter.getData() != null &&
                            mAdapter.getData().get(i) != null &&
                            mAdapter.getData().get(i).getRes_id() > 0) {
                        ivAnim.setImageResource(R.drawable.ic_audio);
                    }
                    else {
                        ImageView ivSrc = (ImageView) mAdapter.getViewByPosition(i, R.id.iv_src);
                        GlideApp.with(this)
                                .load(R.drawable.audio)
                                .placeholder(R.drawable.audio)
                                .into(ivSrc);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * From the full-screen player, result code 4128 opens the editor with the returned
     * "image_path", and 4129 carries "curPos" and "curState"; curState is compared with
     * PlayerState ordinals, so both screens must use the same enum order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ACTIVITY_PLAY_VIDEO_REQ && resultCode == 4128) {
            if (data == null) return;

            String path = data.getStringExtra("image_path");
            openImageEditor(path, "");
        }
        else if(requestCode == ACTIVITY_PLAY_VIDEO_REQ && resultCode == 4129) {
            // Set before the null check, so onResume skips its resume even when no data comes
            // back.
            bReturnFromFullScreenPlayer = true;

            if (data == null) return;

            int curPos = data.getIntExtra("curPos", 0);
            int curState = data.getIntExtra("curState", 0);

            // With no player remembered from the full-screen tap there is nothing to restore.
            if(mPlayingSuperPlayer == null)
                return;

            if(curState == PlayerState.END.ordinal()) {
                stopVideo();
            }
            else if(curState == PlayerState.PAUSE.ordinal()) {
                // The inline player is already paused by the full-screen tap; the returned
                // position is kept for the next resumeVideo rather than applied now.
                resumeFromPos = curPos;
                pauseVideo(-1);
            }
            else if(curState == PlayerState.PLAYING.ordinal()){
                // Seeks the remembered player and then resumes it; resumeVideo acts because the
                // playing row was paused by the full-screen tap.
                if(curPos > 0)
                    mPlayingSuperPlayer.seek(curPos);

                resumeVideo();
            }
        }
        else if(requestCode == ACTIVITY_EDIT_IMAGE_REQ && resultCode == 4097) {
            if (data == null) return;
            // The edited image path is passed on to this screen's caller with the same result
            // code, reusing the starting intent as result data, and this screen then closes.
            String path = data.getStringExtra("ImagePath");
            Intent intent = getIntent();
            intent.putExtra("ImagePath", path);
            setResult(resultCode, intent);
            finish();
        }
        else if(requestCode == ACTIVITY_VIEW_IMAGE_REQ && resultCode == 4128) {
            if (data == null) return;

            // Refreshes the image row last opened in the viewer only when the viewer reports
            // load_ok, then clears the index so that a later result cannot refresh it again.
            boolean load_ok = data.getBooleanExtra("load_ok", false);
            if(load_ok && m_last_click_image_item >= 0) {
                mAdapter.notifyItemChanged(m_last_click_image_item);
                m_last_click_image_item = -1;
            }
        }
    }

    /**
     * The local path comes from the tapped view's tag through String.valueOf, and the item's media
     * path is sent as the image URL.
     */
    private void openImageEditor(View view, int position) {
        MediaFileInfo mediaFile = mAdapter.getData().get(position);
        String imagePath = mediaFile.getValidMediaPath();
        openImageEditor(String.valueOf(view.getTag()), imagePath);
    }
    /**
     * Both editing routes end here; the crop screen's result returns under
     * ACTIVITY_EDIT_IMAGE_REQ.
     */
    private void openImageEditor(String localPath, String imagePath) {
        Intent intent = new Intent();
        intent.putExtra("image_url", imagePath);
        intent.putExtra("local_path", localPath);
        intent.setClass(HmwkBrowserActivity.this, ImageCutActivity.class);
        startActivityForResult(intent, ACTIVITY_EDIT_IMAGE_REQ);
    }
    /**
     * The row is remembered before launching, so that a load_ok result can refresh it; the viewer
     * is always asked for portrait.
     */
    private void openImageViewer(View view, int position) {
        MediaFileInfo mediaFile = mAdapter.getData().get(position);
        Intent intent = new Intent();
        m_last_click_image_item = position;
        intent.putExtra("cover_url", mediaFile.getCover_path());
        intent.putExtra("image_url", mediaFile.getValidMediaPath());
        intent.putExtra("isPortrait", true);
        intent.setClass(HmwkBrowserActivity.this, ImageViewerActivity.class);
        startActivityForResult(intent, ACTIVITY_VIEW_IMAGE_REQ);
    }

    /**
     * The video screen is started non-editable with quitWhenNotFull set, and its result comes back
     * under ACTIVITY_PLAY_VIDEO_REQ.
     */
    private void openVPlayerActivity(int index, int curPos, boolean fullScreen) {
        MediaFileInfo mediaFile = mAdapter.getData().get(index);
        Intent intent = new Intent();
        intent.putExtra("media_file", mediaFile);
        intent.putExtra("editable", false);
        intent.putExtra("curPos", curPos);
        intent.putExtra("isFull", fullScreen);
        intent.putExtra("quitWhenNotFull", true);
        intent.setClass(HmwkBrowserActivity.this, ZxwVPlayerActivity.class);
        startActivityForResult(intent, ACTIVITY_PLAY_VIDEO_REQ);
    }

    /**
     * One observer is shared by every inline player, so each callback looks up the row the adapter
     * reports as playing and ignores out-of-range indices rather than knowing which player fired.
     */
    private SuperPlayerObserver mSuperPlayerObserver = new SuperPlayerObserver()
    {
        // 播放开始：隐藏封面和播放按钮，显示视频区
        @Override
        public void onPlayBegin(String playUrl)
        {
            super.onPlayBegin(playUrl);

            int playingIndex = mAdapter.getPlayingVideoItemIndex();
            if(playingIndex < 0 || playingIndex >= mAdapter.getData().size())
                return;

            // 播放区播放状态
            ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(playingIndex, R.id.iv_play);
            ImageView ivSrc = (ImageView) mAdapter.getViewByPosition(playingIndex, R.id.iv_src);
            TXCloudVideoView tcv = (TXCloudVideoView) mAdapter.getViewByPosition(playingIndex, R.id.superplayer_cloud_video_view);

            if(ivSrc != null)
                ivSrc.setVisibility(View.INVISIBLE);

            if(tcv != null)
                tcv.setVisibility(View.VISIBLE);

            if(ivPlay != null)
                ivPlay.setVisibility(View.INVISIBLE);
        }

        //  视频真正开始播放那一帧的回调
        @Override
        public void onFirstIFrameArrived()
        {
            super.onFirstIFrameArrived();

            int playingIndex = mAdapter.getPlayingVideoItemIndex();
            if(playingIndex < 0 || playingIndex >= mAdapter.getData().size())
                return;

            // 播放区
            ImageView ivFull = (ImageView) mAdapter.getViewByPosition(playingIndex, R.id.superplayer_iv_full_screen);
            ImageView ivLoading = (ImageView) mAdapter.getViewByPosition(playingIndex, R.id.iv_loading);
            TextView tvTime = (TextView) mAdapter.getViewByPosition(playingIndex, R.id.tv_time);
            // The time text and full-screen button appear only once the first frame arrives; until
            // then the loading indicator shown by playVideo stays visible.
            if(tvTime != null)
                tvTime.setVisibility(View.VISIBLE);

            if(ivFull != null)
                ivFull.setVisibility(View.VISIBLE);

            if(ivLoading != null)
                ivLoading.setVisibility(View.GONE);
        }

        @Override
        public void onPlayStop()
        {
            // On stop the row returns to its idle layout: cover and play button visible, video
            // surface and full-screen button GONE, time text hidden.
            int playingIndex = mAdapter.getPlayingVideoItemIndex();
            if (playingIndex < 0 || playingIndex >= mAdapter.getData().size())
                return;

            ImageView ivPlay = (ImageView) mAdapter.getViewByPosition(playingIndex, R.id.iv_play);
            ImageView ivSrc = (ImageView)mAdapter.getViewByPosition(playingIndex, R.id.iv_src);
            ImageView ivFullPlay = (ImageView)mAdapter.getViewByPosition(playingIndex, R.id.superplayer_iv_full_screen);
            TextView tvTime = (TextView) mAdapter.getViewByPosition(playingIndex, R.id.tv_time);
            TXCloudVideoView tcv = (TXCloudVideoView)mAdapter.getViewByPosition(playingIndex, R.id.superplayer_cloud_video_view);

            if(ivPlay != null)
                ivPlay.setVisibility(View.VISIBLE);

            if(ivSrc != null)
                ivSrc.setVisibility(View.VISIBLE);

            if(tcv != null)
                tcv.setVisibility(View.GONE);

            if(ivFullPlay != null)
                ivFullPlay.setVisibility(View.GONE);

            if(tvTime != null)
                tvTime.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPlayProgress(long current, long duration)
        {
            super.onPlayProgress(current, duration);

            int playingIndex = mAdapter.getPlayingVideoItemIndex();
            if(playingIndex < 0 || playingIndex >= mAdapter.getData().size())
                return;

            // Progress is shown as "current - total", each part formatted by
            // Utils.secondsToString; a row with no bound time view gets no update.
            TextView tvTime = (TextView) mAdapter.getViewByPosition(playingIndex, R.id.tv_time);
            if(tvTime != null) {
                String curTime = Utils.secondsToString(current);
                String tmTime = Utils.secondsToString(duration);
                tvTime.setText(curTime + " - " + tmTime);
            }
        }
    };
}
