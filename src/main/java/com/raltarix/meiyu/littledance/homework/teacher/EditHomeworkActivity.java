/*
 * Lets a teacher create, edit or delete a homework: it collects text, media files, a deadline and
 * receivers (a whole class or picked students), uploads any new files, then submits. onCreate
 * wires the views, the media and homework view models, the class view model and the shared
 * VideoTranscodeTask singleton, and for an existing id the homework observer fills the form.
 * Publishing runs in a fixed order: wait for all transcodes, validate, copy form state into
 * hmwkInfo, upload new files through CosUtility, then send create or update from the upload
 * callback; the result observer finishes the screen. Transcoder callbacks are turned into messages
 * for MyHandler, which updates the media grid.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.FFmpegCmd;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.HmwkBrowserActivity;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.homework.model.TeacherHmwk;
import com.raltarix.meiyu.littledance.media.VideoInfo;
import com.raltarix.meiyu.littledance.media.VideoTranscodeTask;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.my.my_class.ClassInfoResult;
import com.raltarix.meiyu.littledance.my.my_class.MyClassListInfo;
import com.raltarix.meiyu.littledance.my.my_class.MyClassViewModel;
import com.raltarix.meiyu.littledance.my.my_class.MyClassesActivity;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.CosUtility;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ToastTool;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.ClassSelectDialog;
import com.raltarix.meiyu.littledance.view.HintDialog;
import com.raltarix.meiyu.littledance.view.HomeworkTimePicker;
import com.raltarix.meiyu.littledance.view.MediaRecyclerView;
import com.raltarix.meiyu.littledance.view.MediaSelectDialog;
import com.raltarix.meiyu.littledance.view.UserListRecyclerView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements seven callback interfaces, so dialogs, both list views, the uploader and the
 * transcoder all report back to this one instance, and the fields below hold the form state those
 * callbacks share.
 */
public class EditHomeworkActivity extends BaseActivity implements View.OnClickListener,
        MediaSelectDialog.SelectMediaCallback, MediaRecyclerView.HwkMediaCallback, ClassSelectDialog.SelectClassCallback,
        UserListRecyclerView.UlrvCallback, CosUtility.FileTransferCallback, VideoTranscodeTask.VideoTranscodeCallback {

    /**
     * Result code passed to setResult after a successful create, edit or delete; the returned
     * intent carries extra "result" set to 1.
     */
    public static final int ACTIVITY_EDIT_HOMEWORK_RESULT = 0x00001001;
    /**
     * Request code for picking students in MyClassesActivity; onActivityResult also requires
     * result code 1000 before it reads the returned "students" list.
     */
    public static final int ACTIVITY_SELECT_USER_REQ = 1011;

    /**
     * Operation kinds stored in action; onFileTransferred and onEditHomeworkOk branch on them to
     * choose the request sent and the success tip shown.
     */
    private static int ACTION_HWK_NEW = 0;
    private static int ACTION_HWK_EDIT = 1;
    private static int ACTION_HWK_DELETE = 2;

    private HwkMediaViewModel mediaViewModel;
    private EditHomeworkViewModel hwkViewModel;

    /**
     * Request object built up across the screen: the id comes from the intent, the end time from
     * initView, the loaded homework or the picker, and content, files, students and class id are
     * filled in only when publish is tapped.
     */
    private TeacherHmwk hmwkInfo;
    /**
     * 0 means a new homework; a positive value loads the existing one, retitles the screen and
     * shows the delete action.
     */
    private int homeworkId;
    /**
     * Set just before an upload or a delete starts, so the later asynchronous callbacks know which
     * operation they are completing.
     */
    private int action;
    /**
     * Last detail received from the server; a null update is ignored and leaves the previous
     * value.
     */
    private HwkDetail hwkDetail;

    private EditText ed_hwkContent;
    private TextView tv_endtime;
    private CosUtility cosUtil;

    private MediaRecyclerView mediaListview;
    private UserListRecyclerView studentsListview;
    private Button mBtnPublish;
    private TextView tvDelete;
    private HomeworkTimePicker mTimePicker;

    private RadioButton rbClass, rbStudent;
    private RadioGroup rgReceiveObjType;

    private MediaSelectDialog mMediaSelectDialog;
    private ClassSelectDialog mClassSelectDialog;

    private MyClassViewModel mMyClassViewModel;

    /**
     * Holds TYPE_PUBLISH_TO_CLASS (0) or TYPE_PUBLISH_TO_STUDENT (1); every updateData call on the
     * student list passes true as its second argument only in student mode.
     */
    private int mReceiveObjType;

    /**
     * Message codes for MyHandler; handleMessage compares msg.what with the literals 1 to 4, so
     * these values must stay equal to those literals.
     */
    private final int MSG_UPDATE_TRANSCODE_PROGRESS = 0x01;
    private final int MSG_TRANSCODE_COMPLETE = 0x02;
    private final int MSG_FILE_ADD_DOUBLE_TIPS = 0x03;
    private final int MSG_VIDEO_OVER_LIMIT = 0x04;
    private final int TYPE_PUBLISH_TO_CLASS = 0;
    private final int TYPE_PUBLISH_TO_STUDENT = 1;
    /**
     * Class picked in the class dialog or rebuilt from the loaded homework; its id becomes the
     * class id when publishing in class mode, and its name is shown in the receiver row.
     */
    private MyClassListInfo mSelectedClassInfo = null;

    private HintDialog mHintDialog = null, mReceiverTypeChangedHintDialog = null;
    private int type = 0;
    private int mNotNeedUploadedNum = 0;    // 不需要上传的文件
    private int mUploadCompleteNum = 0;        // 当前已上传成功的文件索引
    private long mUploadProgress = 0;        // 当前已上传的进度

    /**
     * Cached class list filled by the class list observer; showStudentsSelector opens the picker
     * only when it has items, and the picker is built with this same list object.
     */
    private List<MyClassListInfo> mMyClassList = new ArrayList<>();
    /**
     * Holds the activity only through a weak reference so queued messages do not keep a destroyed
     * activity reachable; messages are dropped once the reference is cleared.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_create_homework);

        // Order matters: initData sets homeworkId, which initView reads for the title, delete
        // action and default end time, and the observers registered in initViewModel write into
        // views that initView has already looked up.
        initData();
        initView();
        initAdapter();
        initViewModel();
        // Registers this activity on the shared transcoder singleton so that progress and
        // completion arrive in onTranscodeProgress and onTranscodeComplete.
        VideoTranscodeTask.getInstance().setVideoTranscodeCallback(this);
    }

    private void initData() {
        hmwkInfo = new TeacherHmwk();
        // A missing extra yields 0, which the rest of the screen treats as creating a new
        // homework.
        homeworkId = getIntent().getIntExtra("hwkId", 0);
        hmwkInfo.setZy_id(homeworkId);

        // Uploader whose outcome comes back through onFileTransferred, onFileTransferrProgress and
        // onFileTransferNumChanged.
        cosUtil = new CosUtility(this);
        cosUtil.setCallback(this);
    }

    private void initViewModel() {
        // NewInstanceFactory builds the view model through its no-argument constructor, and the
        // provider scopes it to this activity.
        mediaViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(HwkMediaViewModel.class);
        // Every change to the media list redraws the media grid, whether it comes from the default
        // data, the loaded homework, or adds and deletes.
        mediaViewModel.getLiveData().observe(this, new Observer<List<MediaFileInfo>>() {
            @Override
            public void onChanged(List<MediaFileInfo> mediaFileInfos) {
                mediaListview.updateData(mediaFileInfos);
            }
        });
        mediaViewModel.requestDefaultData();

        hwkViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(EditHomeworkViewModel.class);
        // One result stream serves create, update and delete; on success onEditHomeworkOk picks
        // the tip from action, on failure the result data is cast to String and shown as the error
        // text.
        hwkViewModel.getPublishHwkResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                hideLoadingView();
                if (baseResult.isSuccess()) {
                    onEditHomeworkOk();
                } else {
                    Tips.show((String) baseResult.getData());
                }
            }
        });
        // Fills the form from an existing homework: content, files, end time, receiver mode and
        // students, and copies the end time onto hmwkInfo so an edit keeps the old deadline unless
        // the picker changes it.
        hwkViewModel.getHomeworkInfo().observe(this, new Observer<HwkDetail>() {
            @Override
            public void onChanged(HwkDetail hwkDetail) {
                if (hwkDetail == null) return;
                EditHomeworkActivity.this.hwkDetail = hwkDetail;

                ed_hwkContent.setText(EditHomeworkActivity.this.hwkDetail.getContent());
                mediaViewModel.addMediaList(EditHomeworkActivity.this.hwkDetail.getFiles());
                tv_endtime.setText(EditHomeworkActivity.this.hwkDetail.getEnd_time() + " >");

                // Class id 0 marks a homework sent to individual students; otherwise the class is
                // rebuilt from id and name only, with empty school and teacher names, which is all
                // the receiver row and publishing read.
                if (EditHomeworkActivity.this.hwkDetail.getClass_id() == 0) {
                    rgReceiveObjType.check(R.id.rb_stu);
                    mReceiveObjType = 1;
                } else {
                    mSelectedClassInfo = new MyClassListInfo(EditHomeworkActivity.this.hwkDetail.getClass_id(), EditHomeworkActivity.this.hwkDetail.getClass_name(), "", "");
                    rgReceiveObjType.check(R.id.rb_class);
                    mReceiveObjType = 0;
                }

                ArrayList<UserInfoItem> studentList = EditHomeworkActivity.this.hwkDetail.getStudentList();
                studentsListview.updateData(studentList, mReceiveObjType != 0);
                updateSelectedStuTitle(mReceiveObjType);

                hmwkInfo.setEnd_time(EditHomeworkActivity.this.hwkDetail.getEnd_time());
                // Once any student has submitted, the delete action is hidden; INVISIBLE keeps its
                // space in the title bar.
                if (hwkDetail.getSubmit_student_count() > 0) {
                    tvDelete.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only an existing homework is fetched; a new one keeps the seven-day default end time set
        // in initView.
        if (homeworkId > 0) {
            hwkViewModel.requestHomeworkInfo(homeworkId);
        }

        // Created directly rather than through ViewModelProvider, so this instance is not retained
        // across configuration changes.
        mMyClassViewModel = new MyClassViewModel();
        mMyClassViewModel.getMyClassListData().observe(this, new Observer<List<MyClassListInfo>>() {
            @Override
            public void onChanged(List<MyClassListInfo> list) {
                // An empty list only shows a tip and leaves the previous cache untouched; a
                // non-empty list replaces the cache entirely.
                int count = list.size();
                if (count <= 0) {
                    Tips.show("您还没有绑定班级！");
                    return;
                }

                mMyClassList.clear();
                for (int i = 0; i < count; i++) {
                    MyClassListInfo info = list.get(i);
                    mMyClassList.add(info);
                }

            }
        });

        // Members of the picked class in class mode: the node tree is flattened to its
        // UserInfoItem entries only, e.g. nodes [header, A, B] where A and B are users give [A,
        // B], and a result with no users clears the list.
        mMyClassViewModel.getClassInfoResultData().observe(this, new Observer<ClassInfoResult>() {
            @Override
            public void onChanged(ClassInfoResult result) {
                if (result == null) return;

                List<BaseNode> nodeList = mMyClassViewModel.buildClassMemberListviewData(result.getStudents(), null);
                ArrayList<UserInfoItem> userList = new ArrayList<>();

                for (int i = 0; i < nodeList.size(); i++) {
                    BaseNode node = nodeList.get(i);
                    if (node instanceof UserInfoItem) {
                        userList.add((UserInfoItem) node);
                    }
                }

                if (userList.size() <= 0) {
                    studentsListview.clearData(true);
                } else {
                    studentsListview.updateData(userList, mReceiveObjType != 0);
                }
                updateSelectedStuTitle(mReceiveObjType);

                // The class picker is closed here, after the members are shown, so in class mode
                // it stays open while the member request is in flight.
                if (mClassSelectDialog != null && mClassSelectDialog.isVisible()) {
                    mClassSelectDialog.dismiss();
                }
            }
        });
        // Loads classes up front so the picker can open on the first tap without a round trip.
        mMyClassViewModel.requestMyClassData();
    }

    private void initView() {
        ( (TextView) findViewById(R.id.tv_title)).setText(R.string.title_create_homework);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_endtime = (TextView) findViewById(R.id.tv_end_time);
        tv_endtime.setOnClickListener(this);

        // A new homework defaults to a deadline exactly seven days ahead at the current time, e.g.
        // opened at 10:30 it shows the same 10:30 a week later, formatted yyyy-MM-dd HH:mm.
        if (homeworkId == 0) {// new homework
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String endDate = sdf.format(calendar.getTimeInMillis());
            hmwkInfo.setEnd_time(endDate);
            tv_endtime.setText(endDate + " >");
        }

        ed_hwkContent = (EditText) findViewById(R.id.et_hwk_content);

        // The title bar's right text doubles as the delete action; it is made visible here only
        // for an existing homework.
        tvDelete = (TextView) findViewById(R.id.tv_right);
        tvDelete.setText("删除");
        tvDelete.setTextColor(Color.RED);
        tvDelete.setOnClickListener(this);
        if (homeworkId > 0) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_alter_homework);
            tvDelete.setVisibility(View.VISIBLE);
        }

        rgReceiveObjType = (RadioGroup) findViewById(R.id.rg_object_type);
        rbClass = (RadioButton) findViewById(R.id.rb_class);
        rbStudent = (RadioButton) findViewById(R.id.rb_stu);

        // Initial mode comes from whichever button the layout checks; anything other than the
        // class button counts as student mode.
        mReceiveObjType = rgReceiveObjType.getCheckedRadioButtonId() == R.id.rb_class ? TYPE_PUBLISH_TO_CLASS : TYPE_PUBLISH_TO_STUDENT;
        // Runs before studentsListview is looked up further down, which is why
        // updateSelectedStuTitle guards against a null list.
        updateSelectedStuTitle(mReceiveObjType);
        // Both buttons switch the mode at once and, if students are already listed, ask for
        // confirmation; the dialog then either reverts the buttons or clears the list.
        rbClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReceiveObjType != TYPE_PUBLISH_TO_CLASS) {
                    mReceiveObjType = TYPE_PUBLISH_TO_CLASS;
                    updateSelectedStuTitle(mReceiveObjType);
                    if (studentsListview.getUserCount() > 0) { // 已有选中的学生时，提示切换会清空列表
                        showReceiverTypeChangedDialog();
                    }
                }
            }
        });
        rbStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReceiveObjType != TYPE_PUBLISH_TO_STUDENT) {
                    mReceiveObjType = TYPE_PUBLISH_TO_STUDENT;
                    updateSelectedStuTitle(mReceiveObjType);
                    if (studentsListview.getUserCount() > 0) { // 已有选中的学生时，提示切换会清空列表
                        showReceiverTypeChangedDialog();
                    }
                }
            }
        });

        findViewById(R.id.rl_student_count).setOnClickListener(this);
        mBtnPublish = (Button) findViewById(R.id.btn_sure);
        mBtnPublish.setOnClickListener(this);
        mediaListview = (MediaRecyclerView) findViewById(R.id.rv_medialist);
        mediaListview.setHwkMediaCallback(this);
        studentsListview = (UserListRecyclerView) findViewById(R.id.rv_students);
        studentsListview.setUlrvCallback(this);
    }

    private void initAdapter() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_sure) {
            // Publishing waits for every queued transcode, because the file list is merged with
            // the transcoder's finished output just below.
            if (!VideoTranscodeTask.getInstance().isAllTaskComplete()) {
                Tips.show("视频处理中，请稍后！");
                return;
            }

            // Set before validation; if a check fails it stays set, but nothing reads it until an
            // upload or delete actually starts.
            action = homeworkId > 0 ? ACTION_HWK_EDIT : ACTION_HWK_NEW;
            String hwkContent = ed_hwkContent.getText().toString().trim();
            ArrayList<MediaFileInfo> mediaList = mediaViewModel.getMediaFileList();
            // Text or at least one file is required; either one alone passes.
            if (TextUtils.isEmpty(hwkContent) && mediaList.size() == 0) {
                Tips.show(getResources().getString(R.string.hwk_content_hint));
                return;
            }

            hmwkInfo.setContent(hwkContent);
            // Lets the transcoder update entries from its finished tasks before the list is stored
            // on hmwkInfo and uploaded.
            VideoTranscodeTask.getInstance().updateMediaListAfterTranscode(mediaList);
            hmwkInfo.setFiles_list(mediaList);

            // Receivers are required in both modes; in class mode these are the members loaded
            // after picking a class.
            ArrayList<Integer> selectedStudents = studentsListview.getUserIds();
            if (selectedStudents.size() == 0) {
                Tips.show(getResources().getString(R.string.hwk_students_hint));
                return;
            }

            hmwkInfo.setStudent_users_id(selectedStudents);
            // Class mode sends the picked class id; student mode sends 0, the same value the load
            // path reads as student mode.
            if (mReceiveObjType == TYPE_PUBLISH_TO_CLASS) {
                hmwkInfo.setClass_id(mSelectedClassInfo.getSchool_client_id());
            } else {
                hmwkInfo.setClass_id(0);
            }
            // Prepares the file split used next: getNewFiles gives the files to upload, and
            // getFileCount(1) is treated as the number already done without uploading.
            hmwkInfo.prepareFileTransfer();

            ArrayList<MediaFileInfo> uploadList = hmwkInfo.getNewFiles();
            mNotNeedUploadedNum = hmwkInfo.getFileCount(1);
            // Upload progress counting starts after the files that need no upload.
            mUploadCompleteNum = mNotNeedUploadedNum;

            // Label shows file n of total, where n is one past the done count unless all are done:
            // 2 done of 5 shows 3 of 5, 5 done of 5 shows 5 of 5; the last value is the current
            // file's progress, 0 at start.
            showLoadingView(String.format(getResources().getString(R.string.file_upload_progress),
                    mUploadCompleteNum >= hmwkInfo.getFiles_list().size() ? mUploadCompleteNum : mUploadCompleteNum + 1,
                    hmwkInfo.getFiles_list().size(), 0));

            // Asynchronous: the create or update request is sent only from onFileTransferred after
            // this step reports back.
            cosUtil.uploadMediaObjects(uploadList);

            MobclickAgent.onEvent(this, "PublishHomework");
        } else if (id == R.id.tv_right) {
            // Only a saved homework can be deleted.
            if (homeworkId <= 0) return;

            action = ACTION_HWK_DELETE;
            // Deletion goes through a confirmation dialog and involves no upload.
            showDialog();
        } else if (id == R.id.rl_student_count) {
            showStudentsSelector();
        } else if (id == R.id.tv_end_time) {
            showHomeworkTimePicker();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog fragment is dismissed allowing state loss because the activity state may
        // already be saved by the time onDestroy runs.
        dismissMediaSelector();
        super.onDestroy();
        hideDialog();
        hideReceiverTypeChangedDialog();
        // Tells the shared transcoder singleton to exit its thread as this screen goes away.
        VideoTranscodeTask.getInstance().exitThread();
    }

    private void showMediaSelector() {
        // The dialog object is reused while the field is set and rebuilt after each dismissal,
        // because dismissMediaSelector clears the field.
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

    private void showHomeworkTimePicker() {
        // A new picker is built on each tap; only the hour is kept and minutes are forced to :00,
        // e.g. picking 14:37 stores and shows 14:00 on that date.
        mTimePicker = new HomeworkTimePicker(this);
        mTimePicker.setCallback(new HomeworkTimePicker.SelectDateCallback() {
            @Override
            public void selectDate(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
                String endDate = sdf.format(date) + ":00";
                tv_endtime.setText(endDate + " >");
                hmwkInfo.setEnd_time(endDate);
            }
        });
        mTimePicker.show();
    }

    //--------------------------------------------- MediaRecyclerView callback -----------------------------------------------
    @Override
    public void onAddMediaItem() {
        showMediaSelector();
    }

    @Override
    public void onRemoveMediaItem(int pos) {
        // pos indexes the view model's list, which the grid mirrors through the LiveData observer.
        ArrayList<MediaFileInfo> mediaFileList = mediaViewModel.getMediaFileList();
        MediaFileInfo mediaFileInfo = mediaFileList.get(pos);
        if (mediaFileInfo.getIsVideo()) {   // 视频如果还在转码，要从队列中删除
            VideoTranscodeTask.getInstance().removeTranscodeTask(mediaFileInfo.getOrigin_Path());
        }
        // Removes every pending progress message, not only those for the removed file.
        mHandler.removeMessages(MSG_UPDATE_TRANSCODE_PROGRESS);
        mediaViewModel.deleteMedia(pos);
        // Re-enables publish if removing this video left no transcode pending.
        checkTranscodeTask();
    }

    @Override
    public void onClickMediaItem(int pos) {
        // Preview also waits for transcoding, then opens the browser on the merged list with
        // isEditModel false.
        if (!VideoTranscodeTask.getInstance().isAllTaskComplete()) {
            Tips.show("视频处理中，请稍后！");
            return;
        }

        ArrayList<MediaFileInfo> mediaFileList = mediaViewModel.getMediaFileList();
        VideoTranscodeTask.getInstance().updateMediaListAfterTranscode(mediaFileList);
        MediaBanner banner = new MediaBanner();
        banner.setFiles(mediaFileList);
        Intent intent = new Intent();
        intent.putExtra("BannerInfo", banner);
        intent.putExtra("isEditModel", false);
        intent.setClass(this, HmwkBrowserActivity.class);
        startActivity(intent);
    }
    //--------------------------------------------- MediaRecyclerView callback -----------------------------------------------

    //--------------------------------------------- UserListRecyclerView callback -----------------------------------------------
    @Override
    public void onAddItemClicked(int position) {
        showStudentsSelector();
    }

    @Override
    public void onRemoveItemClicked(int position) {
        studentsListview.getUserCount();
        // Refreshes the receiver row so its count matches the list after a student is removed.
        updateSelectedStuTitle(mReceiveObjType);
    }
    //--------------------------------------------- UserListRecyclerView callback -----------------------------------------------

    //--------------------------------------------- MediaSelect callback -----------------------------------------------
    @Override
    public void onSelectImage(String path) {
        dismissMediaSelector();

        // The duplicate check uses the original path and any earlier compressed copy of it.
        if (mediaViewModel.isMediaFileExist(path)) {
            mHandler.sendEmptyMessage(MSG_FILE_ADD_DOUBLE_TIPS);
            return;
        }

        // A 2,000,000-byte photo is replaced by the path compressImage returns, while a
        // 1,000,000-byte one is added unchanged.
        String fileToAdd = path;
        long fileLength = FileUtils.getFileLength(path);
        if (fileLength > 1500000) {    // 文件大于1.5M才做压缩
            fileToAdd = mediaViewModel.compressImage(path);
        }
        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE, fileToAdd);
    }

    @Override
    public void onSelectVideo(String path) {
        dismissMediaSelector();

        // At most four videos: a fifth is rejected with a tip before the duplicate check runs.
        int videoCount = mediaViewModel.getMediaFileNum(MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO);
        if (videoCount >= 4) {
            mHandler.sendEmptyMessage(MSG_VIDEO_OVER_LIMIT);
            return;
        }

        boolean isFileExist = mediaViewModel.isMediaFileExist(path);
        if (isFileExist) {
            mHandler.sendEmptyMessage(MSG_FILE_ADD_DOUBLE_TIPS);
            return;
        }
        // The original path is added at once; any transcode runs afterwards and is merged in at
        // publish or preview.
        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO, path);

        VideoInfo videoInfo = FFmpegCmd.getVideoInfo(path);
        // Transcodes when any limit is passed: bitrate over 600000, landscape width over 640,
        // portrait width over 360, or more than 20 fps; 1280x720 at 30 fps qualifies, 640x360 at
        // 15 fps and 500000 does not, and a square video is judged only on bitrate and fps.
        if (videoInfo.bitrate > 600000 || (videoInfo.width > videoInfo.height && videoInfo.width > 640) || (videoInfo.width < videoInfo.height && videoInfo.width > 360) || videoInfo.fps > 20) {
            VideoTranscodeTask.getInstance().addTask(path);
            // Publish is greyed out and disabled until checkTranscodeTask finds every task
            // complete.
            mBtnPublish.setTextColor(getResources().getColor(R.color.normalTextColor));
            mBtnPublish.setEnabled(false);
        }
    }

    @Override
    public void onSelectAudio(String path) {
        dismissMediaSelector();
        // Audio goes straight in, with no duplicate or count check.
        mediaViewModel.addMedia(MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO, path);
    }

    @Override
    public void onSelectMaterial(List<MaterialInfo> list) {
        dismissMediaSelector();

        // Each material is checked on its own: a duplicate shows a tip but the others are still
        // added, and null entries are skipped.
        for (int i = 0; i < list.size(); i++) {
            MaterialInfo info = list.get(i);
            if (info != null) {
                boolean isFileExist = mediaViewModel.isMaterialExist(info);
                if (isFileExist) {
                    mHandler.sendEmptyMessage(MSG_FILE_ADD_DOUBLE_TIPS);
                } else {
                    mediaViewModel.addMaterial(info);
                }
            }
        }
    }
    //--------------------------------------------- MediaSelect callback -----------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the student picker's reply with result code 1000 is handled; the returned list
        // replaces the current students.
        if (requestCode == ACTIVITY_SELECT_USER_REQ && resultCode == 1000) {
            if (data == null) return;

            Bundle extras = data.getExtras();
            ArrayList<UserInfoItem> users = extras.getParcelableArrayList("students");
            studentsListview.updateData(users, mReceiveObjType != TYPE_PUBLISH_TO_CLASS);
            updateSelectedStuTitle(mReceiveObjType);
        }
    }

    @Override
    public void onFileTransferred(boolean isOk) {
        // A failed upload hides the loading view and stops; on success the loading view stays up
        // until the publish result observer hides it.
        if (!isOk) {
            hideLoadingView();
            Toast.makeText(this, getResources().getString(R.string.file_upload_failed), Toast.LENGTH_LONG).show();
            return;
        }

        if (hmwkInfo == null) return;
        // Two separate checks, so exactly one request goes out for new or edit and none for any
        // other action.
        if (action == ACTION_HWK_NEW) {
            hwkViewModel.publishHomework(hmwkInfo);
        }
        if (action == ACTION_HWK_EDIT) {
            hwkViewModel.updateHomework(hmwkInfo);
        }
    }

    @Override
    public void onFileTransferrProgress(long progress) {
        // Only the current file's progress changes here; the file number comes from the count kept
        // by onFileTransferNumChanged.
        this.mUploadProgress = progress;
        setLoadingText(String.format(getResources().getString(R.string.file_upload_progress),
                mUploadCompleteNum >= hmwkInfo.getFiles_list().size() ? mUploadCompleteNum : mUploadCompleteNum + 1, hmwkInfo.getFiles_list().size(), mUploadProgress));
    }

    @Override
    public void onFileTransferNumChanged(int transferNum) {
        // Turns files finished in this run into an overall count clamped to total minus 1 so the
        // label's +1 never exceeds the total: 1 skipped, 2 transferred, 3 total gives 3, clamped
        // to 2, shown as 3 of 3.
        mUploadCompleteNum = mNotNeedUploadedNum + transferNum;
        if (mUploadCompleteNum >= hmwkInfo.getFiles_list().size()) {
            mUploadCompleteNum = hmwkInfo.getFiles_list().size() - 1;
        }
        if (hmwkInfo != null) {
            setLoadingText(String.format(getResources().getString(R.string.file_upload_progress),
                    mUploadCompleteNum >= hmwkInfo.getFiles_list().size() ? mUploadCompleteNum : mUploadCompleteNum + 1, hmwkInfo.getFiles_list().size(), mUploadProgress));
            // Per-file progress restarts at 0 for the next file after the label is drawn.
            mUploadProgress = 0;
        }
    }

    private void showStudentsSelector() {
        // With no cached classes this only requests them, so the user has to tap again once they
        // arrive.
        if (mMyClassList != null && mMyClassList.size() > 0) {
            // Built once and reused, holding the cached list object passed here.
            if (mClassSelectDialog == null) {
                mClassSelectDialog = new ClassSelectDialog(mMyClassList);
                mClassSelectDialog.setCallback(this);
            }
            mClassSelectDialog.show(getSupportFragmentManager(), "classSelect");
        } else {
            mMyClassViewModel.requestMyClassData();
        }
    }

    private void onEditHomeworkOk() {
        // Shared by create, edit and delete success; any action other than new or delete gets the
        // edit tip.
        if (action == ACTION_HWK_NEW) {
            Tips.show(getResources().getString(R.string.hwk_add_ok));
        } else if (action == ACTION_HWK_DELETE) {
            Tips.show(getResources().getString(R.string.hwk_delete_ok));
        } else {
            Tips.show(getResources().getString(R.string.hwk_edit_ok));
        }

        Intent intent = new Intent();
        intent.putExtra("result", 1);
        // Uses the custom result code rather than RESULT_OK, so callers must check
        // ACTIVITY_EDIT_HOMEWORK_RESULT.
        setResult(ACTIVITY_EDIT_HOMEWORK_RESULT, intent);
        finish();
    }

    /**
     * Static so it holds no implicit reference to the activity; its no-argument Handler
     * constructor binds it to the looper of the thread that builds the activity.
     */
    static class MyHandler extends Handler {
        private WeakReference<EditHomeworkActivity> activity;

        public MyHandler(EditHomeworkActivity aty) {
            activity = new WeakReference<>(aty);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.get() == null) return;
            if (msg.what == 1) {            // 转码进度更新
                String path = msg.getData().getString("path");
                int progress = msg.getData().getInt("progress");
                activity.get().mediaListview.updateTranscodeProgress(path, progress);
            } else if (msg.what == 2) {     // 转码完成
                String path = msg.getData().getString("path");
                activity.get().mediaListview.setTranscodeComplete(path);
                // A completed task may leave none pending, which re-enables publish.
                activity.get().checkTranscodeTask();
            } else if (msg.what == 3) {     // 文件重复添加
                ToastTool.show("文件已存在，您无需重复添加！", activity.get());
            } else if (msg.what == 4) {     // 视频数量超限
                ToastTool.show("提示：添加失败，不允许超过4个视频！", activity.get());
            }
        }
    }

    /**
     * Confirmation dialog built once; confirming calls deleteHomework, and the shared publish
     * result observer then shows the delete tip and finishes the screen.
     */
    private void showDialog() {
        if (mHintDialog == null) {
            mHintDialog = new HintDialog(this);
            mHintDialog.setText("删除提醒", getResources().getString(R.string.hwk_delete_confirm), getResources().getString(R.string.action_ok), getResources().getString(R.string.action_cancel));
            mHintDialog.setCallback(new HintDialog.DialogCallback() {
                @Override
                public void onCancel() {
                    mHintDialog.dismiss();
                }

                @Override
                public void onDo() {
                    mHintDialog.dismiss();
                    hwkViewModel.deleteHomework(homeworkId);
                }
            });
        }
        mHintDialog.show();
    }

    private void hideDialog() {
        if (mHintDialog != null) {
            mHintDialog.dismiss();
            // Clearing the field makes a later showDialog rebuild the dialog.
            mHintDialog = null;
        }
    }

    /**
     * By the time this shows, the radio button click has already switched the mode; cancel flips
     * both the checked button and the mode back, confirm keeps the current button's mode and
     * clears the student list.
     */
    private void showReceiverTypeChangedDialog() {
        if (mReceiverTypeChangedHintDialog == null) {
            mReceiverTypeChangedHintDialog = new HintDialog(this);
            mReceiverTypeChangedHintDialog.setText("提醒", "切换后已选择的学生列表将会被清空，您需要重新进行选择，确定需要切换吗？", getResources().getString(R.string.action_ok), getResources().getString(R.string.action_cancel));
            mReceiverTypeChangedHintDialog.setCallback(new HintDialog.DialogCallback() {
                @Override
                public void onCancel() {
                    // Reverts by checking the other button, since the group already shows the
                    // newly chosen one.
                    if (rgReceiveObjType.getCheckedRadioButtonId() == R.id.rb_class) {
                        rgReceiveObjType.check(R.id.rb_stu);
                        mReceiveObjType = TYPE_PUBLISH_TO_STUDENT;
                    } else {
                        rgReceiveObjType.check(R.id.rb_class);
                        mReceiveObjType = TYPE_PUBLISH_TO_CLASS;
                    }
                    updateSelectedStuTitle(mReceiveObjType);
                    mReceiverTypeChangedHintDialog.dismiss();
                }

                @Override
                public void onDo() {
                    if (rgReceiveObjType.getCheckedRadioButtonId() == R.id.rb_class) {
                        mReceiveObjType = TYPE_PUBLISH_TO_CLASS;
                    } else {
                        mReceiveObjType = TYPE_PUBLISH_TO_STUDENT;
                    }
                    publishToObjTypeChanged(mReceiveObjType);
                    mReceiverTypeChangedHintDialog.dismiss();
                }
            });
        }
        mReceiverTypeChangedHintDialog.show();
    }

    private void hideReceiverTypeChangedDialog() {
        if (mReceiverTypeChangedHintDialog != null) {
            mReceiverTypeChangedHintDialog.dismiss();
            mReceiverTypeChangedHintDialog = null;
        }
    }

    @Override
    public void onTranscodeComplete(String path) {
        // Views are not touched here; the path travels in a message so MyHandler marks the grid
        // item complete.
        XLog.d("onTranscodeComplete: " + path);
        Message msg = Message.obtain();
        msg.what = MSG_TRANSCODE_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onTranscodeProgress(String path, int progress) {
        // Path and progress are packed into the message bundle under the keys that MyHandler
        // reads.
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_TRANSCODE_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putInt("progress", progress);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void checkTranscodeTask() {
        // Only ever enables publish; disabling happens when onSelectVideo queues a video.
        if (VideoTranscodeTask.getInstance().isAllTaskComplete()) {
            mBtnPublish.setEnabled(true);
            mBtnPublish.setTextColor(getResources().getColor(R.color.mainTextColor));
        }
    }

    //--------------------------------------------- ClassSelect callback -----------------------------------------------
    @Override
    public void onSelectClass(MyClassListInfo info) {
        // Copies the four fields into a new object kept as the current class.
        mSelectedClassInfo = new MyClassListInfo(info.getSchool_client_id(), info.getSchool_client_name(), info.getSchool_name(), info.getMain_teacher_name());
        // Class mode loads the class's members into the list; student mode opens MyClassesActivity
        // in checkable mode with the current students preselected, and the answer returns through
        // onActivityResult.
        if (mReceiveObjType == TYPE_PUBLISH_TO_CLASS) {
            mMyClassViewModel.requestClassMemberData(info.getSchool_client_id());
            updateSelectedStuTitle(mReceiveObjType);
        } else {
            ArrayList<UserInfoItem> selectedStudentList = new ArrayList<>();
            List<UserInfoItem> list = studentsListview.getUserList();
            for (int i = 0; i < list.size(); i++) {
                UserInfoItem owner = list.get(i);
                // Entries with a negative user id are left out of the preselected list.
                if (owner.getUser_id() >= 0) {
                    selectedStudentList.add(owner);
                }
            }
            Intent intent = new Intent();
            intent.setClass(this, MyClassesActivity.class);
            intent.putExtra("checkable", true);
            intent.putExtra("classId", info.getSchool_client_id());
            intent.putExtra("className", info.getSchool_client_name());
            intent.putParcelableArrayListExtra("students", selectedStudentList);
            startActivityForResult(intent, ACTIVITY_SELECT_USER_REQ);
            // In student mode the picker closes here; in class mode it is closed by the member
            // observer instead.
            mClassSelectDialog.dismiss();
        }
    }

    private void publishToObjTypeChanged(int type) {
        // Runs only after the user confirms a mode change; type is the new mode.
        studentsListview.clearData(true);
        updateSelectedStuTitle(type);
    }

    /**
     * Row text depends on mode and count: class mode with 28 students shows the class name and
     * 【共28人】, student mode with 5 shows 5人, a count of 0 shows the unselected text in both, and
     * with no class picked the name falls back to 未选择.
     */
    private void updateSelectedStuTitle(int type) {
        int selectCount = 0;
        if (studentsListview != null) {
            selectCount = studentsListview.getUserCount();
        }

        String className = mSelectedClassInfo == null ? "未选择" : mSelectedClassInfo.getSchool_client_name();
        if (type == TYPE_PUBLISH_TO_CLASS) {
            ((TextView) findViewById(R.id.tv_stu_key)).setText("已选班级");
            if (selectCount == 0) {
                ((TextView) findViewById(R.id.tv_stu_count)).setText("未选择【共0人】 >");
            } else {
                ((TextView) findViewById(R.id.tv_stu_count)).setText(className + "【共" + selectCount + "人】 >");
            }
        } else {
            ((TextView) findViewById(R.id.tv_stu_key)).setText("已选学生");
            if (selectCount == 0) {
                ((TextView) findViewById(R.id.tv_stu_count)).setText("未选择【共0人】 >");
            } else {
                ((TextView) findViewById(R.id.tv_stu_count)).setText(selectCount + "人 >");
            }
        }
    }
}
