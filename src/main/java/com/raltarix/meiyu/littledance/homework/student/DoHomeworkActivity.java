/*
 * Lets a student answer a homework assignment with text and image, video or audio attachments,
 * then uploads the files and submits the answer. The teacher's assignment comes in as the
 * parcelable "hmwkInfo" extra and fills the header views. Attachments live in HwkMediaViewModel,
 * whose LiveData redraws the media list. Videos over the size limits go to the shared
 * VideoTranscodeTask, whose callbacks are posted through MyHandler and re-enable the submit button
 * once every transcode is done. On submit, new files are uploaded through CosUtility, and only a
 * successful transfer posts the homework via StuHomeworkListVModel, whose result closes the
 * screen.
 */
package com.raltarix.meiyu.littledance.homework.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.FFmpegCmd;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.HmwkBrowserActivity;
import com.raltarix.meiyu.littledance.homework.model.HwkBasic;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.homework.teacher.HwkMediaViewModel;
import com.raltarix.meiyu.littledance.media.VideoInfo;
import com.raltarix.meiyu.littledance.media.VideoTranscodeTask;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.CosUtility;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ToastTool;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.ImageGridView;
import com.raltarix.meiyu.littledance.view.MediaRecyclerView;
import com.raltarix.meiyu.littledance.view.MediaSelectDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DoHomeworkActivity extends BaseActivity implements View.OnClickListener,
        MediaSelectDialog.SelectMediaCallback, MediaRecyclerView.HwkMediaCallback,
        CosUtility.FileTransferCallback, VideoTranscodeTask.VideoTranscodeCallback {

    /**
     * Result code given to setResult after a successful submit, together with the homework id
     * under "hmwkId".
     */
    public static final int ACTIVITY_DO_HOMEWORK_RESULT = 0x1001;
    /**
     * Request code used when HmwkBrowserActivity is opened in edit mode through
     * startActivityForResult.
     */
    public static final int ACTIVITY_VIEW_MEDIA_REQ = 0x1002;

    private HwkDetail_Stu hwkDetail;

    private MediaSelectDialog mMediaSelectDialog;
    private MediaRecyclerView mediaListview;
    private ImageGridView imgListview;
    private Button mSureBtn;
    private EditText txtAnswer;

    private CosUtility cosUtil;

    private HwkMediaViewModel mediaViewModel;
    private StuHomeworkListVModel mViewModel;

    private HwkBasic hwkBasic;
    /**
     * MyHandler matches these by the literal values 1 to 4, so changing a value here means
     * changing handleMessage as well.
     */
    private final int MSG_UPDATE_TRANSCODE_PROGRESS = 0x01;
    private final int MSG_TRANSCODE_COMPLETE = 0x02;
    private final int MSG_FILE_ADD_DOUBLE_TIPS = 0x03;
    private final int MSG_VIDEO_OVER_LIMIT = 0x04;

    /**
     * Created with the activity on the main thread, so the Handler is bound to the main looper and
     * its messages touch views safely.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive.
     */
    static class MyHandler extends Handler {
        private WeakReference<DoHomeworkActivity> activity;

        public MyHandler(DoHomeworkActivity activity) {
            this.activity = new WeakReference<DoHomeworkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped.
            if (activity.get() == null) return;

            // 消息值对应外部类的 MSG_ 常量
            if (msg.what == 1) {
                // Path and percentage come from the Bundle built in onTranscodeProgress.
                String filePath = msg.getData().getString("path");
                int progress = msg.getData().getInt("progress");
                activity.get().mediaListview.updateTranscodeProgress(filePath, progress);
            } else if (msg.what == 2) {
                String filePath = msg.getData().getString("path");
                // Marks the item done, then checkTranscodeTask may re-enable submit if no other
                // video is still transcoding.
                activity.get().mediaListview.setTranscodeComplete(filePath);
                activity.get().checkTranscodeTask();
            } else if (msg.what == 3) {
                ToastTool.show("文件已存在，您无需重复添加！", activity.get());
            } else if (msg.what == 4) {
                ToastTool.show("提示：添加失败，不允许超过4个视频！", activity.get());
            }
        }
    }

    /**
     * Last per-file upload progress from CosUtility; onFileTransferNumChanged resets it to 0 when
     * a file finishes.
     */
    private long mUploadProgress = 0;
    private int mNotNeedUploadedNum = 0; //不需要上传的文件数目：已在COS上的文件数目，无需上传
    /**
     * Starts at mNotNeedUploadedNum on each submit, so files already stored count as finished.
     */
    private int mUploadCompleteNum = 0; //已经完全上传成功的文件数目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_do_homework);

        // initView must run first, because the observers set up in initViewModel write into
        // mediaListview and mSureBtn.
        initView();
        initViewModel();

        cosUtil = new CosUtility(this);
        cosUtil.setCallback(this);

        // Points the shared transcoder singleton's callbacks at this activity.
        VideoTranscodeTask.getInstance().setVideoTranscodeCallback(this);
    }

    private void initView() {
        TextView toolbarTitle = findViewById(R.id.tv_title);
        toolbarTitle.setText(R.string.title_do_homework);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // Every later line in initView dereferences hwkDetail, so the extra must be present.
        hwkDetail = (HwkDetail_Stu)getIntent().getParcelableExtra("hmwkInfo");

        imgListview = findViewById(R.id.rv_hmwkImages);
        imgListview.initAdapter(true);
        imgListview.updateData(hwkDetail.getFiles());
        imgListview.setHwkMediaCallback(new ImageGridView.HwkMediaCallback() {
            @Override
            public void onMediaItemClick(ImageView i, MediaFileInfo mediaFile) {
                // Audio opens no browser window; the grid's own audio player, which onPause stops
                // and onDestroy releases, plays it.
                if (mediaFile.getIsAudio()) {
                    // 要演示音频，无需浏览窗口
                } else {
                    if (hwkDetail != null) {
                        MediaBanner bannerInfo = new MediaBanner(hwkDetail);
                        bannerInfo.setNickname(hwkDetail.getTeacher_nickname());
                        bannerInfo.setAvatar(hwkDetail.getTeacher_avatar());

                        showMediaPlayerActivity(bannerInfo, false);
                    }
                }
            }
        });

        TextView txt = findViewById(R.id.tv_username);
        txt.setText(hwkDetail.getTeacher_nickname());

        txt = findViewById(R.id.tv_create_time);
        txt.setText(hwkDetail.getCtime());

        GlideUtils.getInstance().loadImage(this,
                hwkDetail.getTeacher_avatar(), (ImageView)findViewById(R.id.iv_user));

        txt = findViewById(R.id.tv_end_time);
        txt.setText(hwkDetail.getEnd_time());

        txt = findViewById(R.id.tv_content);
        txt.setText(hwkDetail.getContent());

        txt = findViewById(R.id.tv_class);
        // The class name is shown only for a positive class_id; otherwise the field is left empty.
        txt.setText((hwkDetail.getClass_id() > 0) ? hwkDetail.getClass_name() : "");

        ((TextView)findViewById(R.id.tv_content)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hwkDetail != null) {
                    MediaBanner bannerInfo = new MediaBanner(hwkDetail);
                    bannerInfo.setNickname(hwkDetail.getTeacher_nickname());
                    bannerInfo.setAvatar(hwkDetail.getTeacher_avatar());

                    showMediaPlayerActivity(bannerInfo, false);
                }
            }
        });

        // Shows submitted students over all students, e.g. 12 of 30 gives "12/30".
        String countStr = String.format("%d/%d", hwkDetail.getSubmit_student_count(),
                hwkDetail.getStudent_count());
        txt = findViewById(R.id.tv_count);
        txt.setText(countStr);

        txtAnswer = findViewById(R.id.et_answer);
        mSureBtn = findViewById(R.id.btn_sure);
        mSureBtn.setOnClickListener(this);

        mediaListview = findViewById(R.id.rv_medialist);
        mediaListview.setHwkMediaCallback(this);
    }

    private void initViewModel() {
        // Scoped to this activity, so the attachment list survives configuration changes.
        mediaViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(HwkMediaViewModel.class);
        mediaViewModel.getLiveData().observe(this, new Observer<List<MediaFileInfo>>() {
            @Override
            public void onChanged(List<MediaFileInfo> mediaFileInfos) {
                mediaListview.updateData(mediaFileInfos);
            }
        });
        mediaViewModel.requestDefaultData();

        mViewModel = new ViewModelProvider(this,
                new ViewModelProvider.NewInstanceFactory()).get(StuHomeworkListVModel.class);
        mViewModel.getDoHomeworkResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                // On success the homework id goes back to the caller and two SPUtils keys for the
                // student home page and homework list are set true before closing.
                if (baseResult.isSuccess()) {
                    Intent intent = new Intent();
                    intent.putExtra("hmwkId", hwkDetail.getId());
                    setResult(ACTIVITY_DO_HOMEWORK_RESULT, intent);

                    SPUtils.getInstance().put("page_stu_homepage", true);
                    SPUtils.getInstance().put("page_stu_homework_list", true);
                    finish();
                } else {
                    // On failure the result data is cast to String and shown as the message, and
                    // the button is re-enabled so the student can retry.
                    Tips.show((String)baseResult.getData());
                    mSureBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (imgListview != null) {
            imgListview.releaseAudioPlayer();
        }
        // Uses state-loss dismissal because the activity may already have saved its state.
        dismissMediaSelector();
        super.onDestroy();
        // Stops the shared transcoder thread when this screen goes away.
        VideoTranscodeTask.getInstance().exitThread();
    }

    private void showMediaSelector() {
        if (mMediaSelectDialog == null) {
            mMediaSelectDialog = new MediaSelectDialog();
        }
        mMediaSelectDialog.show(getSupportFragmentManager(), "media");
        mMediaSelectDialog.setCallback(this);
    }

    private void dismissMediaSelector() {
        if (mMediaSelectDialog != null) {
            mMediaSelectDialog.dismissAllowingStateLoss();
            mMediaSelectDialog = null;
        }
    }

    /**
     * Material selections from the dialog are ignored here.
     */
    @Override
    public void onSelectMaterial(List<MaterialInfo> mMaterialInfoList) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_sure) {
            MobclickAgent.onEvent(this, "HomeworkCommit");

            String hwkText = txtAnswer.getText().toString().trim();
            ArrayList<MediaFileInfo> fileInfos = mediaViewModel.getMediaFileList();

            // Rejected only when the trimmed text is empty and no file is attached; a single image
            // with blank text still submits.
            if (TextUtils.isEmpty(hwkText) && (fileInfos.size() == 0)) {
                Tips.show(getResources().getString(R.string.hwk_content_hint));
                return;
            }

            hwkBasic = new HwkBasic(hwkDetail.getId(), hwkText, "");
            VideoTranscodeTask.getInstance().updateMediaListAfterTranscode(fileInfos);
            hwkBasic.setFiles_list(fileInfos);
            hwkBasic.prepareFileTransfer();
            ArrayList<MediaFileInfo> newFileInfoList = hwkBasic.getNewFiles();

            // Files already on the server are counted as uploaded.
            mNotNeedUploadedNum = hwkBasic.getFileCount(1); // 无需上传的文件数目
            mUploadCompleteNum = mNotNeedUploadedNum; // 无需上传的文件计入已完成数目
            // The first number is the file now uploading, e.g. 3 files with 1 already stored shows
            // file 2 of 3 at 0; if all 3 are stored it shows 3 rather than 4.
            String text = String.format(getResources().getString(R.string.file_upload_progress),
                    (mUploadCompleteNum >= hwkBasic.getFiles_list().size()) ? mUploadCompleteNum : (mUploadCompleteNum + 1),
                    hwkBasic.getFiles_list().size(), 0);
            showLoadingView(text);
            // Only the new files are uploaded; onFileTransferred continues the submit.
            cosUtil.uploadMediaObjects(newFileInfoList);

            // Stays disabled until a failed upload or a failed submit re-enables it.
            mSureBtn.setEnabled(false);
        }
    }

    @Override
    public void onAddMediaItem() {
        showMediaSelector();
    }

    @Override
    public void onRemoveMediaItem(int position) {
        // position must be a valid index into the view model's list.
        MediaFileInfo fileInfo = mediaViewModel.getMediaFileList().get(position);
        if (fileInfo.getIsVideo()) {
            // Cancels a pending or running transcode keyed by the video's original path.
            VideoTranscodeTask.getInstance().removeTranscodeTask(fileInfo.getOrigin_Path());
        }
        // Drops queued progress messages so none targets the removed item.
        mHandler.removeMessages(MSG_UPDATE_TRANSCODE_PROGRESS);
        mediaViewModel.deleteMedia(position);
        // Removing the last video still transcoding lets submit be enabled again.
        checkTranscodeTask();
    }

    @Override
    public void onClickMediaItem(int position) {
        // 先检查是否正在转码中
        if (!VideoTranscodeTask.getInstance().isAllTaskComplete()) {
            // Browsing waits for every transcode, since the list is only refreshed from the
            // transcoder afterwards.
            Tips.show("视频处理中，请稍后！");
            return;
        }

        ArrayList<MediaFileInfo> fileInfos = mediaViewModel.getMediaFileList();
        VideoTranscodeTask.getInstance().updateMediaListAfterTranscode(fileInfos);

        MediaBanner bannerInfo = new MediaBanner();
        bannerInfo.setFiles(fileInfos);
        showMediaPlayerActivity(bannerInfo, false);
    }

    @Override
    public void onSelectImage(String path) {
        dismissMediaSelector();
        // The duplicate check runs on the selected path and on any earlier compressed copy of it.
        if (mediaViewModel.isMediaFileExist(path)) {
            mHandler.sendEmptyMessage(MSG_FILE_ADD_DOUBLE_TIPS);
            return;
        }
        // Images over 1,500,000 bytes are replaced by a compressed copy, e.g. a 2 MB photo is
        // compressed while a 1.2 MB one is kept as is.
        if (FileUtils.getFileLength(path) > 1500 * 1000) {
            path = mediaViewModel.compressImage(path);
        }
        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE, path);
    }

    @Override
    public void onSelectVideo(String path) {
        dismissMediaSelector();

        // At most 4 videos; with 4 already attached a fifth is refused before the duplicate check.
        if (mediaViewModel.getMediaFileNum(MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO) >= 4) {
            mHandler.sendEmptyMessage(MSG_VIDEO_OVER_LIMIT);
            return;
        }

        if (mediaViewModel.isMediaFileExist(path)) {
            mHandler.sendEmptyMessage(MSG_FILE_ADD_DOUBLE_TIPS);
            return;
        }

        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO, path);

        // A video is queued for transcoding if any limit is exceeded: bitrate over 600000,
        // landscape width over 640, portrait width over 360, or more than 20 fps. For example
        // 1280x720 at 30 fps is queued, while 640x360 at 15 fps and 500000 bitrate is kept; a
        // square video skips both width checks.
        VideoInfo videoInfo = FFmpegCmd.getVideoInfo(path);
        if (videoInfo.bitrate > 600000 ||
            (videoInfo.width > videoInfo.height && videoInfo.width > 640) ||
            (videoInfo.width < videoInfo.height && videoInfo.width > 360) ||
                videoInfo.fps > 20) {
            VideoTranscodeTask.getInstance().addTask(path);
            // Submit stays off until the transcode completion message runs checkTranscodeTask.
            mSureBtn.setEnabled(false);
        }
    }

    @Override
    public void onSelectAudio(String path) {
        dismissMediaSelector();
        // Audio is added without the count and duplicate checks used for images and videos.
        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO, path);
    }

    @Override
    public void onFileTransferred(boolean bTranssucc) {
        // On failure the student can retry; on success the answer is posted. The loading view is
        // hidden either way.
        if (!bTranssucc) {
            Toast.makeText(this, getResources().getString(R.string.file_upload_failed),
                    Toast.LENGTH_LONG).show();
            mSureBtn.setEnabled(true);
        } else {
            if (hwkBasic != null) {
                mViewModel.doHomework(hwkBasic);
            }
        }
        hideLoadingView();
    }

    @Override
    public void onFileTransferrProgress(long progress) {
        mUploadProgress = progress;
        // Same format as in onClick, now with the latest byte progress.
        String text = String.format(getResources().getString(R.string.file_upload_progress),
                (mUploadCompleteNum >= hwkBasic.getFiles_list().size()) ? mUploadCompleteNum : (mUploadCompleteNum + 1),
                hwkBasic.getFiles_list().size(), mUploadProgress);
        setLoadingText(text);
    }

    @Override
    public void onFileTransferNumChanged(int compFileNum) {
        // Clamped to size minus one, e.g. with 3 files a report of 3 is stored as 2, so the text
        // still reads file 3 of 3.
        mUploadCompleteNum = compFileNum;
        if (mUploadCompleteNum >= hwkBasic.getFiles_list().size()) {
            mUploadCompleteNum = hwkBasic.getFiles_list().size() - 1;
        }

        if (hwkBasic != null) {
            String text = String.format(getResources().getString(R.string.file_upload_progress),
                    (mUploadCompleteNum >= hwkBasic.getFiles_list().size()) ? mUploadCompleteNum : (mUploadCompleteNum + 1),
                    hwkBasic.getFiles_list().size(), mUploadProgress);
            setLoadingText(text);
        }
        // Reset so the next file's text starts from 0.
        mUploadProgress = 0;
    }

    private void showMediaPlayerActivity(MediaBanner bannerInfo, boolean isEditModel) {
        Intent intent = new Intent();
        intent.putExtra("BannerInfo", bannerInfo);
        intent.putExtra("isEditModel", isEditModel);
        intent.setClass(this, HmwkBrowserActivity.class);
        // Only edit mode waits for a result, under ACTIVITY_VIEW_MEDIA_REQ.
        if (isEditModel) {
            startActivityForResult(intent, ACTIVITY_VIEW_MEDIA_REQ);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        if (imgListview != null) {
            imgListview.stopAudio();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTranscodeComplete(String sourcePath) {
        XLog.d("onTranscodeComplete: " + sourcePath);

        // Hands the path to mHandler so the list update runs on the main thread.
        Message sg = Message.obtain();
        sg.what = MSG_TRANSCODE_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putString("path", sourcePath);
        sg.setData(bundle);
        mHandler.sendMessage(sg);
    }

    @Override
    public void onTranscodeProgress(String sourcePath, int progress) {
        Message sg = Message.obtain();
        sg.what = MSG_UPDATE_TRANSCODE_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putString("path", sourcePath);
        bundle.putInt("progress", progress);
        sg.setData(bundle);
        mHandler.sendMessage(sg);
    }

    /**
     * Only ever enables the button; disabling happens in onSelectVideo and onClick.
     */
    private void checkTranscodeTask() {
        if (VideoTranscodeTask.getInstance().isAllTaskComplete()) {
            mSureBtn.setEnabled(true);
        }
    }
}
