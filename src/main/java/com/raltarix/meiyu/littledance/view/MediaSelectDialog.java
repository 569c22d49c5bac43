/*
 * Presents a bottom-sheet list of media sources and turns the user's pick into an image, video,
 * audio or material result handed to a registered callback. onCreateView sizes the window, builds
 * the rows (with an extra teaching-material row first for teacher users) and wires the list. A row
 * tap goes through checkPermission and, if a prompt is needed, onRequestPermissionsResult, before
 * onMenuItemClick starts a picker, camera or recorder activity. Each launch uses its own request
 * code, and onActivityResult switches on that code to validate the returned file and forward its
 * path. The tapped row travels through permission handling encoded in the request code, and
 * mPictureFullPath carries the camera's target file from takePhoto to the result.
 */
package com.raltarix.meiyu.littledance.view;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.lantanex.recordlib.record.MediaRecorderer;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.media.AudioRecordActivity;
import com.raltarix.meiyu.littledance.media.Mp4FileCheck;
import com.raltarix.meiyu.littledance.media.VideoRecordActivity;
import com.raltarix.meiyu.littledance.my.material.SelectMyMaterialActivity;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.XLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaSelectDialog extends DialogFragment {

    /**
     * Both save paths are built once when the class loads, from the application's cache
     * directories, and end in a separator so a file name can be appended directly.
     */
    public static final String PICTURE_SAVE_PATH = ApplicationImpl.getAppImageCacheDir() + File.separator;
    public static final String VIDEO_SAVE_PATH = ApplicationImpl.getAppVideoCacheDir() + File.separator;

    /**
     * Permission requests use this base plus the tapped row position, so the row survives the
     * round trip; the RC_ activity codes below sit far under that range (4112 and up), which keeps
     * the two kinds of callback apart.
     */
    public static final int PERMISSION_REQ_CODE = 0x1010;
    public static final int RC_CHOOSE_PHOTO = 100;
    public static final int RC_CHOOSE_VIDEO = 101;
    public static final int RC_TAKE_PHOTO = 102;
    public static final int RC_RECORD_VIDEO = 103;
    public static final int RC_RECORD_AUDIO = 104;
    public static final int RC_CHOOSE_MATERIAL = 105;

    /**
     * Built once by initData and shared by the adapter, the permission switch and the position
     * mapping; its size (5 or 6) tells whether the teacher row is present.
     */
    private List<MediaTypeItem> mediaList;
    private MediaRecorderer mMediaRecorder = null;
    private String mPictureFullPath = null;     // 拍照得到的原始图片保存路径
    /**
     * Receives every result; each delivery checks it for null, so results arriving while it is
     * unset are dropped.
     */
    private SelectMediaCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_media, null, false);
        // initWindow needs getDialog(), so the dialog must already exist here; initData must run
        // before initView, which hands mediaList to the adapter.
        initWindow();
        initData();
        initView(view);
        return view;
    }

    private void initView(View view) {
        MediaAdapter mediaAdapter = new MediaAdapter(view.getContext(), R.layout.item_media_type, mediaList);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(mediaAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {

                // Storage is requested for every row; the switch below adds camera or microphone
                // by the row's position without the teachers' material row.
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // 按菜单位置追加所需权限
                switch (mediaList.size() > 5 ? i - 1 : i) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                    case 3:
                        permissionList.add(Manifest.permission.CAMERA);
                        break;
                    case 4:
                        permissionList.add(Manifest.permission.RECORD_AUDIO);
                        break;
                }
                // The request code carries the raw position i, not the shifted value;
                // onMenuItemClick subtracts PERMISSION_REQ_CODE again and reads it by user type,
                // e.g. row 5 travels as 4117 and comes back as 5, record audio for a teacher.
                checkPermission(permissionList, i + PERMISSION_REQ_CODE);
            }
        });
    }

    private void checkPermission(List<String> permission, int requestCode) {
        // 申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 还需要申请的权限列表
            List<String> permissionList = new ArrayList<String>();

            // 逐个判断你要的权限是否已经通过
            for (int i = 0; i < permission.size(); i++) {
                // 添加还未授予的权限
                String ps = permission.get(i);
                // Only permissions not yet granted are requested; when all are granted the action
                // runs at once without a system prompt.
                if (ActivityCompat.checkSelfPermission(getContext(), ps) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(ps);
                }
            }

            // 申请权限
            if (permissionList.size() != 0) {
                // 有权限没有通过，需要申请
                requestPermissions(permissionList.toArray(new String[0]), requestCode);
            } else {
                // 说明权限都已经通过，可以做你想做的事情了
                onMenuItemClick(requestCode - PERMISSION_REQ_CODE);
            }
        } else {
            // Below API 23 permissions are granted at install, so the action runs directly.
            onMenuItemClick(requestCode - PERMISSION_REQ_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission, or an interrupted request with no results, cancels the
        // action; the user gets no message and no retry here.
        boolean hasPermissionDismiss = grantResults.length == 0;//有权限没有通过
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                hasPermissionDismiss = true;
                break;
            }
        }
        //如果有权限没有被允许
        if (hasPermissionDismiss) {
            return;
        } else {
            // Same decoding as in checkPermission: the request code minus PERMISSION_REQ_CODE is
            // the tapped row.
            onMenuItemClick(requestCode - PERMISSION_REQ_CODE);
        }
    }

    /**
     * 响应功能选项菜单
     * @param itemId    用户选择的菜单Id
     */
    private void onMenuItemClick(int itemId) {
        // The host activity must be a BaseActivity. This teacher test must agree with the one in
        // initData, since it decides whether item 0 is the material row or the image picker; if
        // the user type changed between building the list and the tap, positions would map to
        // different actions.
        MySelfInfo mySelfInfo = ((BaseActivity)getActivity()).getMyselfInfo();
        if((mySelfInfo != null) && (mySelfInfo.getApp_user_type() != null)
                && mySelfInfo.getApp_user_type().equals("teacher")) {
            // 用户类型为教师
            if(itemId == 0) {
                // 从系统素材库中选取
                selectMaterial();
            } else if (itemId == 1) {
                // 从相册选取图片
                selectImage("image/*", RC_CHOOSE_PHOTO);
            } else if (itemId == 2) {
                // 从相册选取视频
                selectVideo("video/*", RC_CHOOSE_VIDEO);
            } else if (itemId == 3) {
                // 拍照
                takePhoto();
            } else if (itemId == 4) {
                // 录像
                recordVideo();
            } else if (itemId == 5) {
                // 录音
                recordAudio();
            }
        } else {
            // The non-teacher list has no material row, so each action sits one position lower
            // than in the teacher branch.
            if (itemId == 0) {
                // 从相册选取图片
                selectImage("image/*", RC_CHOOSE_PHOTO);
            } else if (itemId == 1) {
                // 从相册选取视频
                selectVideo("video/*", RC_CHOOSE_VIDEO);
            } else if (itemId == 2) {
                // 拍照
                takePhoto();
            } else if (itemId == 3) {
                // 录像
                recordVideo();
            } else if (itemId == 4) {
                // 录音
                recordAudio();
            }
        }
    }

    private void initWindow() {
        Window window = getDialog().getWindow();
        // Zeroed padding together with the MATCH_PARENT width lets the sheet reach both screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置窗口显示在底部
        lp.gravity = Gravity.BOTTOM;
        //设置窗口动画
        lp.windowAnimations = R.style.picker_view_slide_anim;

        // The edited attributes take effect only once written back to the window.
        window.setAttributes(lp);
        //去除dialog默认的padding
        window.setBackgroundDrawable(new ColorDrawable());
        //设置dialog的透明度
        window.setDimAmount(0.3f);
    }

    private void initData() {
        // The guard keeps the list from gaining duplicate rows when the view is recreated for the
        // same fragment instance.
        if(mediaList != null) {
            return;
        }
        mediaList = new ArrayList<>();
        // Created for every user but added only for teachers, as the first row, which shifts every
        // other row down by one.
        MediaTypeItem mediaType1 = new MediaTypeItem(R.drawable.ic_material2, "教学素材", "从系统素材库中选素材");
        MySelfInfo mySelfInfo = ((BaseActivity)getActivity()).getMyselfInfo();
        if((mySelfInfo != null) && (mySelfInfo.getApp_user_type() != null)
                && mySelfInfo.getApp_user_type().equals("teacher")) {
            // 用户类型为教师
            mediaList.add(mediaType1);
        }
        MediaTypeItem mediaType2 = new MediaTypeItem(R.drawable.select_image, "选择图片", "限18个图片、语音、视频");
        mediaList.add(mediaType2);
        MediaTypeItem mediaType3 = new MediaTypeItem(R.drawable.select_video, "选择视频", "视频时长不超过3分钟");
        mediaList.add(mediaType3);
        MediaTypeItem mediaType4 = new MediaTypeItem(R.drawable.take_photo, "拍摄图片", "限18个图片、语音、视频");
        mediaList.add(mediaType4);
        MediaTypeItem mediaType5 = new MediaTypeItem(R.drawable.capture_video, "拍摄视频", "视频时长不超过3分钟");
        mediaList.add(mediaType5);
        MediaTypeItem mediaType6 = new MediaTypeItem(R.drawable.record_audio, "发送语音", "语音时长不超过3分钟");
        mediaList.add(mediaType6);
    }

    public void selectMaterial() {
        // 从系统素材库中选取素材
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelectMyMaterialActivity.class);
        // Launched from the fragment so the result returns to this onActivityResult; the chosen
        // list comes back under the extra name materialList.
        startActivityForResult(intent, RC_CHOOSE_MATERIAL);
    }

    public void selectImage(String type, int requestCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
        //允许多选
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(photoPickerIntent, requestCode);
    }

    public void selectVideo(String type, int requestCode) {
        // setDataAndType sets the same URI again together with the MIME type; no multiple
        // selection is requested, so one video comes back in getData().
        Intent videoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoPickerIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, type);
        startActivityForResult(videoPickerIntent, requestCode);
    }

    private void takePhoto() {
        // The name comes from the current time to the second with the pattern yyyy-MM-dd_HH-mm-ss,
        // so two shots in the same second share a name.
        String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".jpg";
        //兼容Android7.0使用FileProvider获取uri

        mPictureFullPath = PICTURE_SAVE_PATH + fileName;     // 拍照得到的原始图片保存路径
        File photoFile = new File(mPictureFullPath);
        try {
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            // A file left from an earlier shot with the same name is removed so the camera writes
            // into a freshly created empty file.
            if(photoFile.exists()) {
                photoFile.delete();
            }
            photoFile.createNewFile();

            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(getDialog().getContext(),
                        "com.raltarix.meiyu.littledance.fileProvider", photoFile);
            }
            else {
                photoUri = Uri.fromFile(photoFile);
            }
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The result branch reads the image location from mPictureFullPath, not from the
            // returned intent, so the field must stay set until RC_TAKE_PHOTO arrives.
            startActivityForResult(takePhotoIntent, RC_TAKE_PHOTO);
        } catch (IOException e) {
            // On an IOException no camera is started and the user sees no message.
            e.printStackTrace();
        }
    }

    private void recordVideo() {
        Intent intent = new Intent(getActivity(), VideoRecordActivity.class);
        startActivityForResult(intent, RC_RECORD_VIDEO);
    }

    private void recordAudio() {
        Intent intent = new Intent(getActivity(), AudioRecordActivity.class);
        startActivityForResult(intent, RC_RECORD_AUDIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.d("MediaSelectDialog-onActivityResult: requestCode == " + requestCode);
        Uri uri = null;
        switch (requestCode) {
            case RC_CHOOSE_MATERIAL:
                // 从系统素材库中得到的素材列表
                if(resultCode == Activity.RESULT_OK) {
                    if(data != null) {
                        // Whatever is stored under materialList is cast to List<MaterialInfo>
                        // without checking its elements.
                        List<MaterialInfo> materialList = (List<MaterialInfo>)data.getSerializableExtra("materialList");
                        if (materialList != null && mCallback != null) {
                            mCallback.onSelectMaterial(materialList);
                        }
                    }
                }
                break;
            case RC_CHOOSE_PHOTO:
                // 选择图片
                if(data != null) {
                    // A single pick arrives in getData(); multiple picks arrive in getClipData().
                    // getData() is read only when there is no clip data, and each item found is
                    // reported separately through onSelectImage.
                    uri = data.getClipData() == null ? data.getData() : null;
                    if (uri != null) {
                        // Each content URI is turned into a file path by FileUtils before it
                        // reaches the callback.
                        String picPath = FileUtils.uriToFilePath2(getActivity(), uri);
                        if(mCallback != null) {
                            mCallback.onSelectImage(picPath);
                        }
                    }

                    ClipData clipData = data.getClipData();
                    if(clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i ++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            String picPath = FileUtils.uriToFilePath2(getActivity(), item.getUri());
                            if(mCallback != null) {
                                mCallback.onSelectImage(picPath);
                            }
                        }
                    }
                }
                break;
            case RC_CHOOSE_VIDEO:
                // 选择视频
                if(data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        String videoPath = FileUtils.uriToFilePath2(getActivity(), uri);
                        // Example: for a path ending in dance.Mp4 the name is dance.Mp4, the last
                        // dot is at 5, and the extension upper-cases to MP4, so suffix case does
                        // not matter. A name such as .mp4 has its dot at 0 and falls to the
                        // invalid branch.
                        String videoName = videoPath.substring(videoPath.lastIndexOf('/') + 1);
                        if(videoName.lastIndexOf('.') > 0) {
                            String mp4Ext = videoName.substring(videoName.lastIndexOf('.') + 1).toUpperCase();
                            try {
                                // The suffix must be MP4 and Mp4FileCheck must accept the file;
                                // the break leaves the whole switch, so nothing is reported.
                                if(!mp4Ext.equals("MP4") || !Mp4FileCheck.isMp4File(videoPath)) {
                                    Toast.makeText(getContext(), getResources().getString(R.string.invalid_mp4), Toast.LENGTH_LONG).show();
                                    break;
                                }
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                String value;
                                try {
                                    retriever.setDataSource(videoPath);

                                    value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//获取视频的时长
                                } finally {
                                    // The retriever is released in finally even if setDataSource
                                    // or extraction throws, and the exception still reaches the
                                    // outer catch.
                                    retriever.release();
                                }
                                // A missing duration makes Integer.valueOf throw; the catch below
                                // shows the invalid-file message and no video is reported.
                                int duration = Integer.valueOf(value).intValue();   // 时长，按毫秒计
                                // The limit is 180000 ms, three minutes; a video of exactly 180000
                                // ms passes, one of 180001 ms is rejected.
                                if (duration > 180 * 1000) {
                                    Toast.makeText(getContext(), getResources().getString(R.string.mp4_duration_too_long), Toast.LENGTH_LONG).show();
                                    break;
                                }

                                if(mCallback != null) {
                                    mCallback.onSelectVideo(videoPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), getResources().getString(R.string.invalid_mp4), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.invalid_mp4), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
                break;
            case RC_TAKE_PHOTO:
                // 拍照得到图片
                if (resultCode == Activity.RESULT_OK) {
                    if (mCallback != null) {
                        // Reports the path chosen in takePhoto, and only on RESULT_OK, since that
                        // file was already created empty before the camera launched.
                        mCallback.onSelectImage(mPictureFullPath);
                    }
                }
                break;
            case RC_RECORD_VIDEO:
                // 录制视频
                if (data != null) {
                    // This branch checks data but not resultCode; the recorder returns its file
                    // path under mp4FilePath.
                    String mp4FilePath = data.getExtras().getString("mp4FilePath");
                    XLog.d("MediaSelectDialog-onActivityResult: mp4FilePath == " + mp4FilePath);
                    if(mp4FilePath != null) {
                        if(mCallback != null) {
                            mCallback.onSelectVideo(mp4FilePath);
                        }
                    }
                }
                break;
            case RC_RECORD_AUDIO:
                // 录取语音
                if (resultCode == Activity.RESULT_OK) {
                    // Unlike the video branch, this one requires RESULT_OK; the path comes under
                    // mp3FilePath.
                    String mp3File = data.getExtras().getString("mp3FilePath");
                    XLog.d("MediaSelectDialog-onActivityResult: mp3File == " + mp3File);
                    if(mp3File != null) {
                        if(mCallback != null) {
                            mCallback.onSelectAudio(mp3File);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only results arriving after this call reach the new callback, so it belongs before the
     * dialog is shown.
     */
    public void setCallback(SelectMediaCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Each method receives one item, so a multi-select image pick calls onSelectImage once per
     * image.
     */
    public interface SelectMediaCallback {
        void onSelectImage(String imagePath);
        void onSelectAudio(String audioPath);
        void onSelectVideo(String videoPath);
        void onSelectMaterial(List<MaterialInfo> materialList);
    }

    /**
     * One row of the menu: icon resource, title and hint line, all shown by MediaAdapter.
     */
    static class MediaTypeItem {
        private int iconId; // 功能项图标的资源Id
        private String name; // 功能项名称
        private String desc;    // 功能项描述

        public MediaTypeItem(int iconId, String name, String desc) {
            this.iconId = iconId;
            this.name = name;
            this.desc = desc;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    static class MediaAdapter extends ArrayAdapter<MediaTypeItem> {
        private int resourceId;

        public MediaAdapter(Context context, int textViewResourceId,
                            List<MediaTypeItem> objects) {
            super(context, textViewResourceId, objects);
            // Keeps the row layout id because getView inflates it itself instead of using
            // ArrayAdapter's single text-view binding.
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaTypeItem mediaType = getItem(position);
            // Passing parent with attachToRoot false gives the row layout params from the ListView
            // without adding it there.
            View mediaView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            ImageView iv = (ImageView) mediaView.findViewById(R.id.iv_item_icon);
            iv.setImageResource(mediaType.getIconId());
            TextView tv1 = (TextView) mediaView.findViewById(R.id.tv_item_title);
            tv1.setText(mediaType.getName());
            TextView tv2 = (TextView) mediaView.findViewById(R.id.tv_item_desc);
            tv2.setText(mediaType.getDesc());

            return mediaView;
        }
    }
}
