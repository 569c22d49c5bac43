/*
 * Shows the signed-in user's profile as a list of rows and lets the user edit it. The profile is
 * loaded from the JSON cached in SPUtils and kept as an untouched copy plus an editable copy.
 * MySelfInfoViewModel builds the rows. Taps open the height and area pickers or the gallery, and
 * each chosen value goes into the editable copy and into its row at a fixed position. An avatar
 * change runs gallery, then crop (UCrop or a system crop intent), then an upload on a background
 * thread, whose outcome reaches the UI through MainHandler. onSave compares the two copies and
 * only calls the server when a tracked field differs.
 */
package com.raltarix.meiyu.littledance.my.info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.launcher.PerfectMyselfInfoViewModel;
import com.raltarix.meiyu.littledance.launcher.area.AreaViewModel;
import com.raltarix.meiyu.littledance.launcher.model.AreaInfo;
import com.raltarix.meiyu.littledance.launcher.model.HeightInfo;
import com.raltarix.meiyu.littledance.my.model.ItemEditInfo;
import com.raltarix.meiyu.littledance.my.model.ItemIconInfo;
import com.raltarix.meiyu.littledance.my.model.ItemOpInfo;
import com.raltarix.meiyu.littledance.my.model.ItemTextInfo;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.Utils;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.TimePickerDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen logic is driven by LiveData observers registered in initView and by request codes
 * returned to onActivityResult; all edits go to mAlterSelfInfo while mSelfInfo stays as loaded.
 */
public class MySelfInfoActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private MySelfInfoAdapter mAdapter;
    private MySelfInfoViewModel mViewModel;
    /**
     * Same list instance is reused and handed to the adapter; code reads rows by fixed index (0
     * avatar, 2 nickname, 3 sex, 4 birthday, 5 height, 6 address, 7 copy row).
     */
    private List<MultiItemEntity> mList = new ArrayList<>();
    private PerfectMyselfInfoViewModel mMyselfInfoViewModel;
    /**
     * RC_CHOOSE_PHOTO and RC_PIC_CUT are request codes; UPLOAD_SUCCESS and UPLOAD_FAILED are
     * Message.what values for MainHandler; ALTER_SIX_CODE carries a "six" extra back to
     * onActivityResult.
     */
    public static final int RC_CHOOSE_PHOTO = 102;
    public static final int UPLOAD_SUCCESS = 200;
    public static final int UPLOAD_FAILED = 400;
    public static final int ALTER_SIX_CODE = 11;
    public static final int RC_PIC_CUT = 401;
    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the activity.
     */
    private MainHandler mHandler = new MainHandler(this);
    private TimePickerDialog mTimePickerDialog;
    private OptionsPickerView mHeightOptions;
    private List<HeightInfo> mHeightList = new ArrayList<>();
    /**
     * Set by upload before the worker thread starts; MainHandler later reads its path to show the
     * new avatar locally.
     */
    private File needUploadFile = null;
    /**
     * Server value returned by a successful upload; sent with the profile on save, or "" when no
     * upload succeeded.
     */
    private String avatarFileId = null;
    private AreaViewModel mAreaViewModel;
    private MySelfInfo mSelfInfo;
    private MySelfInfo mAlterSelfInfo;
    /**
     * Area lists are replaced wholesale by AreaViewModel observers; they stay empty until the area
     * data arrives.
     */
    private List<AreaInfo> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Output target created in clipPhoto, used when the system crop intent is used instead of
     * UCrop.
     */
    private Uri mCropImageUri;
    private UCrop uCrop;
    /**
     * Chooses the crop path and is passed negated to uploadFile; upload sets it false when
     * uploadFile returns null, so later picks use the system crop intent.
     */
    private boolean bUseUcrop = true;

    /**
     * Delivers upload outcomes on the activity's thread; the WeakReference lets a destroyed
     * activity be collected while messages are still queued.
     */
    static class MainHandler extends Handler {
        WeakReference<MySelfInfoActivity> weakReference;

        public MainHandler(MySelfInfoActivity mySelfInfoActivity) {
            weakReference = new WeakReference<>(mySelfInfoActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Activity may already be gone; then the message is dropped.
            if (weakReference.get() == null) {
                return;
            }
            // Loading view is hidden for both outcomes before branching.
            weakReference.get().hideLoadingView();
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    // On success msg.obj is BaseResult.getData(), stored as the avatar id later
                    // sent by alterUserInfo.
                    weakReference.get().avatarFileId = (String) msg.obj;
                    String imgUri = weakReference.get().needUploadFile.getPath();
                    // Row 0 is assumed to be the ItemIconInfo avatar row; it is repointed at the
                    // local file so no download is needed.
                    ItemIconInfo info = (ItemIconInfo) weakReference.get().mList.get(0);
                    info.setIcon("file://" + imgUri);
                    weakReference.get().mList.set(0, info);
                    weakReference.get().mAdapter.notifyDataSetChanged();
                    // Changing the editable copy's avatar makes compareInfo see a difference when
                    // both avatars are non-null.
                    weakReference.get().mAlterSelfInfo.setAvatar("file://" + imgUri);
                    break;
                case UPLOAD_FAILED:
                    // A non-empty text in msg.obj is shown; otherwise a generic upload failure
                    // text is shown.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        Tips.show((String) msg.obj);
                    } else {
                        Tips.show("图片上传失败");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_myself_info);
        // initData must run first, because initView passes mSelfInfo to requestData.
        initData();
        initView();
    }

    private void initData() {
        // With no cached profile both mSelfInfo and mAlterSelfInfo stay null.
        String mySelfInfoStr = SPUtils.getInstance().getString("key_myself_info");
        if (TextUtils.isEmpty(mySelfInfoStr)) {
            return;
        }
        try {
            mSelfInfo = new Gson().fromJson(mySelfInfoStr, MySelfInfo.class);
            // Field-by-field copy so edits never touch mSelfInfo, which compareInfo relies on; on
            // a parse failure the exception is only printed and both may stay null.
            mAlterSelfInfo = new MySelfInfo(mSelfInfo.getId(),
                    mSelfInfo.getMobile(),
                    mSelfInfo.getUser_type(),
                    mSelfInfo.getApp_user_type(),
                    mSelfInfo.getAvatar(),
                    mSelfInfo.getNickname(),
                    mSelfInfo.getSex(),
                    mSelfInfo.getBirthday(),
                    mSelfInfo.getHeight(),
                    mSelfInfo.getWeight(),
                    mSelfInfo.getAddress(),
                    mSelfInfo.getCtime(),
                    mSelfInfo.getNeed_perfect_info(),
                    mSelfInfo.getQrcode_url());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView textView = findViewById(R.id.tv_title);
        textView.setText(R.string.title_myself_info);

        findViewById(R.id.iv_back).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MySelfInfoAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);

        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        mViewModel = new ViewModelProvider(this, factory).get(MySelfInfoViewModel.class);
        // Rows are copied into mList rather than adopting the observed list, so index-based edits
        // act on the adapter's data; null or empty input yields an empty list.
        mViewModel.getItemInfoLiveData().observe(this, new Observer<List<MultiItemEntity>>() {
            @Override
            public void onChanged(List<MultiItemEntity> multiEntities) {
                mList.clear();
                if (multiEntities != null && !multiEntities.isEmpty()) {
                    mList.addAll(multiEntities);
                }
                mAdapter.setNewInstance(mList);
            }
        });
        // mSelfInfo may be null here if nothing was cached.
        mViewModel.requestData(mSelfInfo);

        mMyselfInfoViewModel = new ViewModelProvider(this, factory).get(PerfectMyselfInfoViewModel.class);
        // Upload results are routed through mHandler, sharing one UI path with the failure message
        // posted directly from upload's thread.
        mMyselfInfoViewModel.getFileData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                Message message = Message.obtain();
                message.what = baseResult.isSuccess() ? UPLOAD_SUCCESS : UPLOAD_FAILED;
                message.obj = baseResult.getData();
                mHandler.sendMessage(message);
            }
        });
        // Save result: on success the edited copy is written back as the cached profile; mSelfInfo
        // itself is not refreshed. A failure shows getData() cast to String.
        mMyselfInfoViewModel.getLiveData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                hideLoadingView();
                if (baseResult.isSuccess()) {
                    try {
                        SPUtils.getInstance().put("key_myself_info", new Gson().toJson(mAlterSelfInfo));
                        Tips.show("保存成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Tips.show((String) baseResult.getData());
                }
            }
        });

        // The height picker is built only once this list arrives; until then mHeightOptions is
        // null and tapping height does nothing.
        mMyselfInfoViewModel.getHeightData().observe(this, new Observer<List<HeightInfo>>() {
            @Override
            public void onChanged(List<HeightInfo> heightInfo) {
                mHeightList = heightInfo;
                initHeightPickerView();
            }
        });
        mMyselfInfoViewModel.initHeightData();

        initAreaViewModel();

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                int itemViewType = adapter.getItemViewType(position);
                switch (itemViewType) {
                    case 1:    // avatar row
                        uploadAvatar();
                        break;
                    case 4:    // detail text row
                        alterSettings(adapter, position);
                        break;
                }
            }
        });

        // The copy button always reads row 7 whichever row was clicked; empty text copies nothing.
        mAdapter.addChildClickViewIds(R.id.tv_op);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.tv_op) {
                    ItemOpInfo itemOpInfo = (ItemOpInfo) mList.get(7);
                    String realText = itemOpInfo.getValue();
                    if (TextUtils.isEmpty(realText)) {
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", realText);
                    clipboard.setPrimaryClip(clip);
                    Tips.show("复制成功");
                }

            }
        });
    }

    /**
     * Area data is requested on a new thread; the observers just swap in whatever lists the view
     * model publishes.
     */
    private void initAreaViewModel() {
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        mAreaViewModel = new ViewModelProvider(this, factory).get(AreaViewModel.class);
        mAreaViewModel.getOptions1Data().observe(this, new Observer<List<AreaInfo>>() {
            @Override
            public void onChanged(List<AreaInfo> options1) {
                options1Items = options1;
            }
        });

        mAreaViewModel.getOptions2Data().observe(this, new Observer<ArrayList<ArrayList<String>>>() {
            @Override
            public void onChanged(ArrayList<ArrayList<String>> options2) {
                options2Items = options2;
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                mAreaViewModel.getAreaData(MySelfInfoActivity.this);
            }
        }).start();
    }

    /**
     * Single-level picker over mHeightList: options1 indexes the list, the numeric height goes
     * into the edited copy, and the display text goes into row 5.
     */
    private void initHeightPickerView() {
        mHeightOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                HeightInfo hi = mHeightList.get(options1);
                mAlterSelfInfo.setHeight(hi.getHeight());
                updateItem(5, hi.getTextHeight());
            }
        })
                .setTitleText("选择你的身高")
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(R.color.gray))
                .setSubmitColor(getResources().getColor(R.color.mainTextColor))
                .setCancelColor(getResources().getColor(R.color.normalTextColor))
                .setTitleBgColor(getResources().getColor(R.color.wheel_view_title))
                .setBgColor(0xffffffff)
                .setTextColorCenter(0xff000000)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.1f)
                .build();
        // Rebuilt each time height data is published, replacing any earlier picker.
        mHeightOptions.setPicker(mHeightList);
    }

    /**
     * Only ItemTextInfo rows react; ids other than ADDRESS and HEIGHT fall through untouched.
     */
    private void alterSettings(BaseQuickAdapter<?, ?> adapter, int position) {
        if (!(mList.get(position) instanceof ItemTextInfo)) {
            return;
        }
        ItemTextInfo info = (ItemTextInfo) mList.get(position);
        switch (info.getId()) {
            case ADDRESS:    // 地址
                // Area data loads asynchronously, so an empty province list means it is not ready
                // and the user is asked to retry.
                if (options1Items.isEmpty()) {
                    Tips.show("请稍后再试");
                    return;
                }
                showPickerView();
                break;
            case HEIGHT:    // 身高
                if (mHeightOptions != null) {
                    mHeightOptions.show();
                }
                break;

        }
    }

    /**
     * A new dialog is made per call; the picked date string is stored unchanged and shown in row
     * 4.
     */
    private void showBirthdayPicker() {
        mTimePickerDialog = new TimePickerDialog(this);
        mTimePickerDialog.setCallback(new TimePickerDialog.SelectDateCallback() {
            @Override
            public void selectDate(String date) {
                mAlterSelfInfo.setBirthday(date);
                updateItem(4, date);
            }
        });
        mTimePickerDialog.show();
    }

    /**
     * Two-level province/city picker; only the second-level string is kept as the address.
     */
    private void showPickerView() {

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String city = "";
                // For example, options1=2, options2=0 stores options2Items.get(2).get(0). If there
                // is no city data, or the chosen province has no cities, the address becomes "".
                if (options2Items.size() > 0 && options2Items.get(options1).size() > 0) {
                    city = options2Items.get(options1).get(options2);
                }
                mAlterSelfInfo.setAddress(city);
                updateItem(6, city);
            }
        })
                .setTitleText("选择你的地区")
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(R.color.gray))
                .setSubmitColor(getResources().getColor(R.color.mainTextColor))
                .setCancelColor(getResources().getColor(R.color.normalTextColor))
                .setTitleBgColor(getResources().getColor(R.color.wheel_view_title))
                .setBgColor(0xffffffff)
                .setTextColorCenter(0xff000000)
                .setContentTextSize(16)
                .build();
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }

    public void uploadAvatar() {
        // ACTION_PICK on external images opens a gallery chooser; the result comes back as
        // RC_CHOOSE_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RC_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing result intent ends handling for every request code, including cancelled picks.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case ALTER_SIX_CODE:
                String six = data.getStringExtra("six");
                // Only the exact string "女" maps to 1; anything else, null included, maps to 0,
                // and row 3 is then set to the matching normalised label.
                mAlterSelfInfo.setSex(six != null && six.equals("女") ? 1 : 0);
                if (mAlterSelfInfo.getSex() == 1) {
                    six = "女";
                } else {
                    six = "男";
                }
                updateItem(3, six);
                break;
            case RC_CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri originalUri = data.getData();    //获得图片的uri
                        if (originalUri != null) {
                            this.clipPhoto(originalUri);
                        }
                    }
                }
                break;
            case RC_PIC_CUT:
                if (resultCode == RESULT_OK) {
                    // UCrop reports its output URI inside the result intent; the system crop
                    // writes to the URI chosen earlier in clipPhoto.
                    if (bUseUcrop) {
                        upload(UCrop.getOutput(data));
                    } else {
                        upload(mCropImageUri);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Modify Avatar by clipping the photo.
     */
    public void clipPhoto(Uri sourceUri) {
        XLog.e("uri.getPath == " + sourceUri.getPath());
        // The content URI must resolve to a real file path; if not, the user is told and nothing
        // is cropped.
        String sourceFilePath = FileUtils.uriToFilePath2(this, sourceUri);
        if (sourceFilePath == null) {
            Tips.show("图片失败了");
            return;
        }
        // Base name without extension: "/x/a.b.jpg" gives last1=3 and last2=6, so the name is
        // "a.b"; with no dot, last2 is -1 and the whole tail is used.
        int last1 = sourceFilePath.lastIndexOf("/") + 1;
        int last2 = sourceFilePath.lastIndexOf(".");
        String fileName;
        if (last2 > 0) {
            fileName = sourceFilePath.substring(last1, last2);
        } else {
            fileName = sourceFilePath.substring(last1);
        }
        // A time-of-day suffix such as "143005123" keeps repeated crops of one image from sharing
        // a name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmssSSS", Locale.getDefault());
        String cropFilePath = ApplicationImpl.getAppImageCacheDir() + "/" + fileName + "_" + simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_crop.jpg";
        // On Android Q and later, or for source URIs containing that gallery authority, the crop
        // goes to the public DCIM folder instead of the app image cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || sourceUri.toString().contains("com.miui.gallery.open")) {
            cropFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + fileName + "_" + simpleDateFormat.format(new Date(System.currentTimeMillis())) + "_crop.jpg";
        }
        XLog.e("newPath == " + cropFilePath);
        File targetFile = new File(cropFilePath);

        // Any old file is replaced by an empty one; an IOException is only printed and cropping
        // still goes ahead.
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri targetUri = Uri.fromFile(targetFile);
        mCropImageUri = targetUri;
        if (bUseUcrop) {
            // UCrop starts at 1:1 but allows free-style cropping, limits output to 200x200,
            // encodes JPEG and returns as RC_PIC_CUT.
            uCrop = UCrop.of(sourceUri, targetUri);
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setToolbarTitle("裁剪照片");
            options.withMaxResultSize(200, 200);
            options.setFreeStyleCropEnabled(true);
            options.setHideBottomControls(true);
            uCrop.withAspectRatio(1, 1);
            uCrop.withOptions(options);
            uCrop.start(this, RC_PIC_CUT);
        } else {
            Intent cropIntent = Utils.getPhotoCropIntent(sourceUri, targetUri);
            // If no app handles the crop intent, the uncropped source image is uploaded directly.
            if (cropIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(cropIntent, RC_PIC_CUT);
            } else {
                upload(sourceUri);
            }
        }
    }

    /**
     * The row at position must be an ItemTextInfo; callers use 3 to 6. The whole list is refreshed
     * instead of one item.
     */
    private void updateItem(int position, String content) {
        ItemTextInfo info = (ItemTextInfo) mList.get(position);
        info.setValue(content);
        mList.set(position, info);
        mAdapter.notifyDataSetChanged();
    }

    private void upload(Uri photoUri) {
        // The loading view shown here is hidden by MainHandler, or right away if the file does not
        // exist, which fails silently.
        String filePath = FileUtils.uriToFilePath2(MySelfInfoActivity.this, photoUri);
        if (filePath == null) {
            Tips.show("图片失败了");
            return;
        }
        showLoadingView();
        needUploadFile = new File(filePath);
        if (!needUploadFile.exists()) {
            hideLoadingView();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. A null response turns off UCrop for later attempts and
                // posts a failure; a non-null response posts nothing from here.
                Object responseData = mMyselfInfoViewModel.uploadFile(needUploadFile, !bUseUcrop);
                if (responseData == null) {
                    bUseUcrop = false;
                    Message message = Message.obtain();
                    message.what = UPLOAD_FAILED;
                    message.obj = "获取图片数据失败！";
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Leaves without saving; unsaved edits in mAlterSelfInfo are dropped.
     */
    private void back() {
        finish();
    }

    private void alterUserInfo() {
        // Null strings are sent as "", numbers via String.valueOf, and the avatar as the uploaded
        // id or "". The outcome arrives in the getLiveData observer.
        mMyselfInfoViewModel.perfectMySelfInfo("",
                mAlterSelfInfo.getNickname() == null ? "" : mAlterSelfInfo.getNickname(),
                String.valueOf(mAlterSelfInfo.getSex()),
                mAlterSelfInfo.getBirthday() == null ? "" : mAlterSelfInfo.getBirthday(),
                String.valueOf(mAlterSelfInfo.getHeight()),
                String.valueOf(mAlterSelfInfo.getWeight()),
                mAlterSelfInfo.getAddress() == null ? "" : mAlterSelfInfo.getAddress(),
                avatarFileId == null ? "" : avatarFileId);
    }

    /**
     * Returns true as soon as a tracked field differs. String fields count as changed only when
     * both sides are non-null and unequal; weight is not compared. Missing copies give false.
     */
    private boolean compareInfo() {
        if (mAlterSelfInfo == null || mSelfInfo == null) {
            return false;
        }
        if (mAlterSelfInfo.getAvatar() != null && mSelfInfo.getAvatar() != null && !mAlterSelfInfo.getAvatar().equals(mSelfInfo.getAvatar())) {
            return true;
        }
        if (mAlterSelfInfo.getNickname() != null && mSelfInfo.getNickname() != null && !mAlterSelfInfo.getNickname().equals(mSelfInfo.getNickname())) {
            return true;
        }
        if (mAlterSelfInfo.getSex() != mSelfInfo.getSex()) {
            return true;
        }
        if (mAlterSelfInfo.getBirthday() != null && mSelfInfo.getBirthday() != null && !mAlterSelfInfo.getBirthday().equals(mSelfInfo.getBirthday())) {
            return true;
        }
        if (mAlterSelfInfo.getHeight() != mSelfInfo.getHeight()) {
            return true;
        }
        if (mAlterSelfInfo.getAddress() != null && mSelfInfo.getAddress() != null && !mAlterSelfInfo.getAddress().equals(mSelfInfo.getAddress())) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
        }
    }

    public void onSave(View v) {
        // Reads the live EditText at adapter position 2, since typed nickname text is not pushed
        // into mAlterSelfInfo elsewhere in this class.
        EditText editText = (EditText) mAdapter.getViewByPosition(2, R.id.text_box1);
        mAlterSelfInfo.setNickname(editText.getText().toString());
        Object object1 = mList.get(2);
        if (object1 instanceof ItemEditInfo) {
            ItemEditInfo info = (ItemEditInfo) object1;
            // Row 2 is rewritten only when the typed text differs from its stored value.
            if (!info.getValue().equals(editText.getText().toString())) {
                info.setValue(editText.getText().toString());
                mList.set(2, info);
            }
        }

        // Editing is locked after saving whether or not anything is sent.
        editText.setEnabled(false);
        // With no detected change, success is shown without a network call; otherwise the loading
        // view stays up until the save observer hides it.
        if (!compareInfo()) {
            Tips.show("保存成功");
        } else {
            showLoadingView();
            alterUserInfo();
        }
    }
}
