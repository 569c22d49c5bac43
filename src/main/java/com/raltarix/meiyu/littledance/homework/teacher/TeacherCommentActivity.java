/*
 * Screen where a teacher reviews one student submission, rates it with stars, writes text and
 * attaches images, videos, audio or materials, then sends a new comment or updates an existing
 * one. Picker callbacks add files to HwkMediaViewModel, whose LiveData redraws the attachment
 * list. Videos over the size limits are queued in the VideoTranscodeTask singleton, and its
 * callbacks pass through MyHandler back to the handler's thread. The submit button stays disabled
 * while a transcode or an upload is pending. On submit the new files go up through CosUtility, and
 * only after onFileTransferred succeeds is the comment sent through EditHomeworkViewModel. A
 * successful result then finishes the activity.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.FFmpegCmd;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.HmwkBrowserActivity;
import com.raltarix.meiyu.littledance.homework.model.CommentDetail;
import com.raltarix.meiyu.littledance.homework.model.CommentInfo;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.media.VideoInfo;
import com.raltarix.meiyu.littledance.media.VideoTranscodeTask;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.CosUtility;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ToastTool;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.ImageGridView;
import com.raltarix.meiyu.littledance.view.MediaRecyclerView;
import com.raltarix.meiyu.littledance.view.MediaSelectDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TeacherCommentActivity extends BaseActivity implements View.OnClickListener, MediaSelectDialog.SelectMediaCallback, MediaRecyclerView.HwkMediaCallback,
        ImageGridView.HwkMediaCallback, CosUtility.FileTransferCallback, VideoTranscodeTask.VideoTranscodeCallback {
    private ImageGridView imgListview;
    private MediaRecyclerView mediaListview;
    private Button mSureBtn;
    private MediaSelectDialog mMediaSelectDialog;
    private EditText m_txtAnswer;
    private RatingBar mRatingbar;

    /**
     * Submission from the "ExerciseData" extra; initView reads it with no null check, so the
     * launching Intent must always supply it.
     */
    private ExerciseDetail execData;
    private CommentInfo comment;
    private HwkMediaViewModel mediaViewModel;
    private EditHomeworkViewModel hwkViewModel;
    /**
     * A value above 0 means an existing comment is being edited; 0 means a new comment. This picks
     * both the initial data load and whether to call doComment or updateComment.
     */
    private int commentId;
    private CosUtility cosUtil;

    public static final int ACTIVITY_DO_COMMENT_RESULT = 0x1001;
    public static final int ACTIVITY_VIEW_MEDIA_REQ = 0x1002;

    /**
     * Message codes dispatched in MyHandler.handleMessage.
     */
    private final int MSG_UPDATE_TRANSCODE_PROGRESS = 0x01;
    private final int MSG_TRANSCODE_COMPLETE = 0x02;
    private final int MSG_FILE_ADD_DOUBLE_TIPS = 0x03;
    private final int MSG_VIDEO_OVER_LIMIT = 0x04;

    /**
     * Transcode callbacks post here so that list updates run on the thread that created this
     * activity.
     */
    private MyHandler mHandler = new MyHandler(this);
    private int mNotNeedUploadedNum;  //不需要上传的文件
    private int mUploadCompleteNum = 0;    //上传完成的包括本次不需要上传的文件
    private long mUploadProgress = 0;      //上传进度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_teacher_comment);
        // Order matters: initView reads execData set by initData, and the observers registered in
        // initViewModel write into views found by initView.
        initData();
        initView();
        initViewModel();
        // Registers this screen with the shared transcoder; onDestroy later calls exitThread on
        // it.
        VideoTranscodeTask.getInstance().setVideoTranscodeCallback(this);
    }

    private void initData() {
        comment = new CommentInfo(0, "");
        execData = (ExerciseDetail) getIntent().getParcelableExtra("ExerciseData");
        commentId = getIntent().getIntExtra("commentId", 0);
        // An edited comment is identified by its own id; a new one is linked to the submission id
        // instead.
        if (commentId > 0) {
            comment.setZy_comment_id(commentId);
        } else {
            comment.setZy_submit_id(execData.getId());
        }
        // This activity receives onFileTransferred, onFileTransferrProgress and
        // onFileTransferNumChanged.
        cosUtil = new CosUtility(this);
        cosUtil.setCallback(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_do_review);

        findViewById(R.id.iv_back).setOnClickListener(this);
        m_txtAnswer = findViewById(R.id.et_answer);
        mRatingbar = findViewById(R.id.stu_rating);
        imgListview = findViewById(R.id.rv_hmwkImages);
        imgListview.initAdapter(false);
        // Shows the student's own files; taps on them come back through onMediaItemClick.
        imgListview.updateData(execData.getFiles());
        imgListview.setHwkMediaCallback(this);
        GlideUtils.getInstance().loadImage(this, execData.getStudent_avatar(), (ImageView) findViewById(R.id.iv_user));
        ((TextView)findViewById(R.id.tv_username)).setText(execData.getStudent_nickname());
        ((TextView)findViewById(R.id.tv_create_time)).setText(execData.getCtime());
        ((TextView) findViewById(R.id.tv_content)).setText(execData.getContent());
        mSureBtn = findViewById(R.id.btn_sure);
        mSureBtn.setOnClickListener(this);
        mediaListview = findViewById(R.id.rv_medialist);
        // The teacher's attachments; add, remove and click go to onAddMediaItem, onRemoveMediaItem
        // and onClickMediaItem.
        mediaListview.setHwkMediaCallback(this);
    }

    private void initViewModel() {
        // Both view models are scoped to this activity.
        ViewModelProvider provider = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
        mediaViewModel = provider.get(HwkMediaViewModel.class);
        mediaViewModel.getLiveData().observe(this, new Observer<List<MediaFileInfo>>() {
            @Override
            public void onChanged(List<MediaFileInfo> mediaFileInfos) {
                mediaListview.updateData(mediaFileInfos);
            }
        });
        mediaViewModel.requestDefaultData();

        hwkViewModel = provider.get(EditHomeworkViewModel.class);
        hwkViewModel.getCommentResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                // On success, returns the submission's id to the caller and closes the screen.
                if(baseResult.isSuccess()) {
                    Intent intent = new Intent();
                    intent.putExtra("commentId", execData.getId());
                    setResult(ACTIVITY_DO_COMMENT_RESULT, intent);
                    finish();
                } else {
                    // On failure, getData is cast to String for the message, and the button is
                    // re-enabled so the teacher can retry.
                    Tips.show((String) baseResult.getData());
                    setSubmitBteEnable(true);
                }
            }
        });

        hwkViewModel.getCommentInfo().observe(this, new Observer<CommentDetail>() {
            @Override
            public void onChanged(CommentDetail commentDetail) {
                // Ignores a null load result; otherwise fills in the text, attachments and star
                // rating of the comment being edited.
                if(commentDetail == null) return;
                m_txtAnswer.setText(commentDetail.getContent());
                mediaViewModel.addMediaList(commentDetail.getFiles());
                mRatingbar.setRating(commentDetail.getStar());
            }
        });

        // Existing comment data is fetched only in edit mode.
        if (commentId > 0) {
            hwkViewModel.requestCommentData(commentId);
        }
    }

    @Override
    protected void onDestroy() {
        if(imgListview != null) {
            imgListview.releaseAudioPlayer();
        }
        dismissMediaSelector();
        super.onDestroy();
        // Stops the shared transcoder's worker after the activity's own teardown.
        VideoTranscodeTask.getInstance().exitThread();
    }

    private void showMediaSelector() {
        // The dialog is reused while it is open; dismissMediaSelector clears it, so each later
        // opening makes a new one.
        if(mMediaSelectDialog == null) {
            mMediaSelectDialog = new MediaSelectDialog();
        }
        mMediaSelectDialog.show(getSupportFragmentManager(), "media");
        mMediaSelectDialog.setCallback(this);
    }

    private void dismissMediaSelector() {
        if(mMediaSelectDialog != null) {
            // dismissAllowingStateLoss lets this run even after the state is saved, as in
            // onDestroy.
            mMediaSelectDialog.dismissAllowingStateLoss();
            mMediaSelectDialog = null;
        }
    }

    @Override
    public void onAddMediaItem() {
        showMediaSelector();
    }

    @Override
    public void onRemoveMediaItem(int index) {
        MediaFileInfo fileInfo = mediaViewModel.getMediaFileList().get(index);
        // A removed video also has its pending transcode cancelled, keyed by its original path.
        if(fileInfo.getIsVideo()) {
            VideoTranscodeTask.getInstance().removeTranscodeTask(fileInfo.getOrigin_Path());
        }
        // Drops all queued progress messages, for every video, before the index shifts.
        mHandler.removeMessages(MSG_UPDATE_TRANSCODE_PROGRESS);
        mediaViewModel.deleteMedia(index);
        // Re-enables submit if the removal left no transcode pending.
        checkTranscodeTask();
    }

    @Override
    public void onClickMediaItem(int index) {
        // Preview is blocked until all transcodes finish, so the list can first be switched to the
        // transcoded files, as submit does.
        if(!VideoTranscodeTask.getInstance().isAllTaskComplete()) {
            Tips.show("视频处理中，请稍后！");
            return;
        }
        ArrayList<MediaFileInfo> files = mediaViewModel.getMediaFileList();
        VideoTranscodeTask.getInstance().updateMediaListAfterTranscode(files);
        MediaBanner mediaBanner = new MediaBanner();
        mediaBanner.setFiles(files);
        showMediaPlayerActivity(mediaBanner, false);
    }

    @Override
    public void onSelectImage(String path) {
        dismissMediaSelector();
        // The duplicate check runs on the picked path and any earlier compressed copy of it.
        // Images over 1,500,000 bytes are replaced by the compressed file's path.
        if(mediaViewModel.isMediaFileExist(path)) {
            mHandler.sendEmptyMessage(MSG_FILE_ADD_DOUBLE_TIPS);
            return;
        }
        if(FileUtils.getFileLength(path) > (long) 1500*1000) {
            path = mediaViewModel.compressImage(path);
        }
        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE, path);
    }

    @Override
    public void onSelectVideo(String path) {
        dismissMediaSelector();
        // The limit counts videos already attached: with 4 present, a fifth is refused.
        int videoNum = mediaViewModel.getMediaFileNum(MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO);
        if(videoNum >= 4) {
            mHandler.sendEmptyMessage(MSG_VIDEO_OVER_LIMIT);
            return;
        }
        if(mediaViewModel.isMediaFileExist(path)) {
            mHandler.sendEmptyMessage(MSG_FILE_ADD_DOUBLE_TIPS);
            return;
        }
        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO, path);
        VideoInfo info = FFmpegCmd.getVideoInfo(path);
        // Transcoding is needed if bitrate exceeds 600000, or a landscape video is wider than 640,
        // or a portrait video is wider than 360, or fps exceeds 20. A 1280x720 30 fps clip
        // qualifies; a square 480x480 clip at 15 fps and 500000 bitrate does not, since square
        // sizes match neither width test.
        if(info.bitrate > 600000
                || (info.width > info.height && info.width > 640)
                || (info.width < info.height && info.width > 360)
                || info.fps > 20) {
            VideoTranscodeTask.getInstance().addTask(path);
            // Submit stays disabled until checkTranscodeTask finds every task complete.
            setSubmitBteEnable(false);
        }
    }

    @Override
    public void onSelectAudio(String path) {
        dismissMediaSelector();
        // Audio has no duplicate check or count limit.
        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO, path);
    }

    @Override
    public void onSelectMaterial(List<MaterialInfo> materialList) {
        dismissMediaSelector();
        // Each non-null material is checked on its own: duplicates each post a toast, and the rest
        // are added.
        for(int i = 0; i < materialList.size(); i++) {
            MaterialInfo info = materialList.get(i);
            if(info != null) {
                if(mediaViewModel.isMaterialExist(info)) {
                    mHandler.sendEmptyMessage(MSG_FILE_ADD_DOUBLE_TIPS);
                } else {
                    mediaViewModel.addMaterial(info);
                }
            }
        }
    }

    @Override
    public void onFileTransferred(boolean isSuccess) {
        // On a failed upload the comment is not sent and submit is re-enabled.
        if(!isSuccess) {
            hideLoadingView();
            Toast.makeText(this, getResources().getString(R.string.file_upload_failed), Toast.LENGTH_LONG).show();
            setSubmitBteEnable(true);
            return;
        }
        // On success the comment is created or updated; the outcome arrives through the
        // getCommentResult observer.
        if(commentId == 0) {
            hwkViewModel.doComment(comment);
        } else {
            hwkViewModel.updateComment(comment);
        }
        hideLoadingView();
    }

    @Override
    public void onFileTransferrProgress(long progress) {
        mUploadProgress = progress;
        // The file shown as current is completed+1, capped at the total: with 3 files and 1 done
        // it reads 2 of 3, and the byte progress fills the third slot.
        setLoadingText(String.format(getResources().getString(R.string.file_upload_progress),
                mUploadCompleteNum >= comment.getFiles_list().size() ? mUploadCompleteNum : mUploadCompleteNum+1,
                comment.getFiles_list().size(), mUploadProgress));
    }

    @Override
    public void onFileTransferNumChanged(int completedNum) {
        mUploadCompleteNum = completedNum;
        // Clamps to total-1 so the shown index (completed+1) never exceeds the total: with 3 files
        // and completedNum 3, it becomes 2 and reads 3 of 3.
        if(mUploadCompleteNum >= comment.getFiles_list().size()) {
            mUploadCompleteNum = comment.getFiles_list().size() - 1;
        }
        if(comment != null) {
            setLoadingText(String.format(getResources().getString(R.string.file_upload_progress),
                    mUploadCompleteNum >= comment.getFiles_list().size() ? mUploadCompleteNum : mUploadCompleteNum+1,
                    comment.getFiles_list().size(), mUploadProgress));
        }
        // Progress is reset for the next file.
        mUploadProgress = 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.iv_back) {
            finish();
        } else if(id == R.id.btn_sure) {
            int stu_score = Math.round(mRatingbar.getRating()); //四舍五入将星的评分转换为整型。
            // A rating that rounds to 0, such as 0.4 stars, is rejected.
            if(stu_score == 0) {
                Tips.show(getResources().getString(R.string.hwk_comment_hint));
                return;
            }

            String txtAnswer = m_txtAnswer.getText().toString().trim();
            ArrayList<MediaFileInfo> fileList = mediaViewModel.getMediaFileList();
            // Needs either non-blank text (trimmed) or at least one attachment.
            if(TextUtils.isEmpty(txtAnswer) && fileList.size() == 0) {
                Tips.show(getResources().getString(R.string.hwk_comment_hint));
                return;
            }
            // Swaps in transcoded file paths before the list is stored on the comment.
            VideoTranscodeTask.getInstance().updateMediaListAfterTranscode(fileList);
            comment.setStar(stu_score);
            comment.setContent(txtAnswer);
            comment.setFiles_list(fileList);
            comment.prepareFileTransfer();
            ArrayList<MediaFileInfo> lstTransFiles = comment.getNewFiles();
            // The progress count starts at comment.getFileCount(1), so those files read as already
            // done; only getNewFiles is uploaded.
            mUploadCompleteNum = comment.getFileCount(1);
            mNotNeedUploadedNum = mUploadCompleteNum;
            showLoadingView(String.format(getResources().getString(R.string.file_upload_progress),
                    mUploadCompleteNum >= comment.getFiles_list().size() ? mUploadCompleteNum : mUploadCompleteNum+1,
                    comment.getFiles_list().size(), 0));
            // The upload is asynchronous and continues in onFileTransferred; disabling submit
            // blocks a second send in the meantime.
            cosUtil.uploadMediaObjects(lstTransFiles);
            setSubmitBteEnable(false);

            MobclickAgent.onEvent(this, "TeacherComment");
        }
    }

    @Override
    public void onMediaItemClick(ImageView thumbView, MediaFileInfo fileInfo) {
        // Audio items open nothing; other items open the submission's media in edit mode, which
        // can return an image.
        if(!fileInfo.getIsAudio()) {
            showMediaPlayerActivity(new MediaBanner(execData), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An image path returned by the browser goes through the same duplicate and size checks as
        // a picked image.
        if(requestCode == ACTIVITY_VIEW_MEDIA_REQ && resultCode == ACTIVITY_DO_COMMENT_RESULT) {
            if(data == null) return;
            String imagePath = data.getStringExtra("ImagePath");
            onSelectImage(imagePath);
        }
    }

    private void showMediaPlayerActivity(MediaBanner bannerData, boolean isEditMode) {
        Intent intent = new Intent();
        intent.putExtra("BannerInfo", bannerData);
        intent.putExtra("isEditModel", isEditMode);
        intent.setClass(this, HmwkBrowserActivity.class);
        // Only edit mode waits for a result, under ACTIVITY_VIEW_MEDIA_REQ.
        if(isEditMode) {
            startActivityForResult(intent, ACTIVITY_VIEW_MEDIA_REQ);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        if(imgListview != null) {
            // Stops audio from the submission list when the screen leaves the foreground.
            imgListview.stopAudio();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTranscodeComplete(String path) {
        XLog.d("onTranscodeComplete: " + path);
        // Passed through mHandler so the list changes in handleMessage, not on the calling thread.
        Message msg = Message.obtain();
        msg.what = MSG_TRANSCODE_COMPLETE;
        Bundle b = new Bundle();
        b.putString("path", path);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onTranscodeProgress(String path, int progress) {
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_TRANSCODE_PROGRESS;
        Bundle b = new Bundle();
        b.putString("path", path);
        b.putInt("progress", progress);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    private void checkTranscodeTask() {
        // Only ever enables the button; disabling happens elsewhere.
        if(VideoTranscodeTask.getInstance().isAllTaskComplete()) {
            setSubmitBteEnable(true);
        }
    }

    private void setSubmitBteEnable(boolean enable) {
        mSureBtn.setEnabled(enable);
        // The text color shows whether submit is enabled.
        mSureBtn.setTextColor(enable?getResources().getColor(R.color.mainTextColor):getResources().getColor(R.color.normalTextColor));
    }

    /**
     * Static, so it keeps no implicit reference to the activity; the WeakReference lets a
     * destroyed activity be collected while messages are still queued.
     */
    static class MyHandler extends Handler {
        private WeakReference<TeacherCommentActivity> activity;

        public MyHandler(TeacherCommentActivity act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TeacherCommentActivity act = activity.get();
            // Messages that arrive after the activity has been collected are dropped.
            if(act == null) return;
            if(msg.what == activity.get().MSG_UPDATE_TRANSCODE_PROGRESS) {
                String path = msg.getData().getString("path");
                int progress = msg.getData().getInt("progress");
                activity.get().mediaListview.updateTranscodeProgress(path, progress);
            } else if(msg.what == activity.get().MSG_TRANSCODE_COMPLETE) {
                String path = msg.getData().getString("path");
                activity.get().mediaListview.setTranscodeComplete(path);
                // A finished transcode may leave none pending, which re-enables submit.
                activity.get().checkTranscodeTask();
            } else if(msg.what == activity.get().MSG_FILE_ADD_DOUBLE_TIPS) {
                ToastTool.show("文件已存在，您无需重复添加！", activity.get());
            } else if(msg.what == activity.get().MSG_VIDEO_OVER_LIMIT) {
                ToastTool.show("提示：添加失败，不允许超过4个视频！", activity.get());
            }
        }
    }
}
