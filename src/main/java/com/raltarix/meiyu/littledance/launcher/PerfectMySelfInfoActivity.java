/*
 * Collects a user's real name, sex, birthday, height, weight, city and an optional avatar, then
 * submits them and opens the main screen once the server no longer asks for more information. On
 * creation it requests the current user info, loads the height and weight picker data, and loads
 * area data on a worker thread. An avatar is picked from the gallery, cropped with uCrop or a
 * system crop intent, then uploaded on a worker thread. Upload results and area-load completion
 * reach the UI as messages to MainHandler. mOperationState tells apart the user-info fetch made at
 * start-up from the re-fetch that follows a successful submit.
 */
package com.raltarix.meiyu.littledance.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.launcher.area.AreaViewModel;
import com.raltarix.meiyu.littledance.launcher.model.AreaInfo;
import com.raltarix.meiyu.littledance.launcher.model.HeightInfo;
import com.raltarix.meiyu.littledance.launcher.model.WeightInfo;
import com.raltarix.meiyu.littledance.my.MySelfViewModel;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.StatusBarUtil;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.Utils;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.TimePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PerfectMySelfInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The user-info request made in initViewModel runs under STATE_CHECKING_USER_INFO, so its
     * result only hides the loading view. onSure switches to STATE_PERFECT_USER_INFO, so the
     * re-fetch after a submit is treated as the final check.
     */
    private static final int STATE_CHECKING_USER_INFO = 1;
    private static final int STATE_PERFECT_USER_INFO = 2;

    /**
     * RC_CHOOSE_PHOTO is the gallery request code. Both crop paths use the literal request code
     * 401 instead.
     */
    public static final int RC_CHOOSE_PHOTO = 102;
    /**
     * UPLOAD_SUCCESS, UPLOAD_FAILED and PARSE_AREA_DATA_SUCCESS are Message.what values handled by
     * MainHandler, not HTTP statuses.
     */
    public static final int UPLOAD_SUCCESS = 200;
    public static final int UPLOAD_FAILED = 400;
    public static final int PARSE_AREA_DATA_SUCCESS = 3;

    private String userType; //用户类型

    private RadioGroup radioGroup;
    private RadioButton manRb,womanRb;
    private EditText mRealName;
    private TextView mBirthdayTv;
    private TextView mHeightTv;
    private TextView mWeightTv;
    private TextView mCityTv;
    private CircleImageView mUserIv;
    /**
     * Stays empty until an upload succeeds and is sent unchanged by onSure, so a submit without an
     * avatar passes an empty id.
     */
    private String avatarFileId = "";
    /**
     * Set by upload before its existence check. It is read by MainHandler to show the avatar and
     * by the user-info observer to point the cached avatar at the local file.
     */
    private File needUploadFile = null;
    private TimePickerDialog mTimePickerDialog;
    private OptionsPickerView mHeightOptions;
    private OptionsPickerView mWeightOptions;
    private PerfectMyselfInfoViewModel mViewModel;
    private MySelfViewModel mMySelfViewModel;
    private AreaViewModel mAreaViewModel;

    private List<HeightInfo> mHeightList = new ArrayList<>();
    private List<WeightInfo> mWeightList = new ArrayList<>();
    /**
     * Replaced wholesale by the area observers; showPickerView relies on options2Items.get(i)
     * holding the second-level names for options1Items.get(i).
     */
    private List<AreaInfo> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Numeric picker values sent by onSure; the text views only show labels, and these stay 0
     * until a picker row is confirmed.
     */
    private int selectHeight = 0;
    private int selectWeight = 0;

    private int mOperationState = STATE_CHECKING_USER_INFO;

    /**
     * initData must run before setContentView because userType picks the layout: "1" gives the
     * student layout, any other value, including a missing extra (null), gives the teacher layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true,false);
        initData();
        if ("1".equals(userType)) {//学生
            setContentView(R.layout.activity_perfect_student);
        }else {
            setContentView(R.layout.activity_perfect_teacher);
        }
        initView();

        initViewModel();
        initCityViewModel();
    }

    /**
     * Waits 1000 ms on mHandler, then opens MainActivity and finishes, so going back does not
     * return to this form.
     */
    private void launcher() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();
                ActivityTool.startActivity(getApplicationContext(),MainActivity.class);
                finish();
            }
        },1000L);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(PerfectMyselfInfoViewModel.class);
        // Submit result: on success the user info is fetched again and judged by the observer
        // below; on failure getData() is cast to String and shown as the error text.
        mViewModel.getLiveData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if(result.isSuccess()){
                    mMySelfViewModel.requestMySelfInfo();
                }else{
                    hideLoadingView();
                    Tips.show((String) result.getData());
                }
            }
        });

        mMySelfViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MySelfViewModel.class);
        // Null info means the fetch failed. During the start-up check a non-null result only
        // clears the loading view; after a submit it decides whether to move on.
        mMySelfViewModel.getMySelfData().observe(this, new Observer<MySelfInfo>() {
            @Override
            public void onChanged(MySelfInfo info) {
                if (info == null) {
                    hideLoadingView();
                    Tips.show("获取个人信息失败，操作失败");
                } else {
                    if (mOperationState == STATE_CHECKING_USER_INFO) {
                        hideLoadingView();
                        return;
                    }
                    // A value of 1 means the server still wants more information, so the submit is
                    // reported as failed and the user stays on the form.
                    if (info.getNeed_perfect_info() == 1) {
                        hideLoadingView();
                        Tips.show("完善个人信息失败");
                    } else {
                        try {
                            if (needUploadFile != null) {
                                info.setAvatar("file://"+needUploadFile.getPath());
                            }
                            //保存个人信息
                            SPUtils.getInstance().put("key_myself_info", new Gson().toJson(info));
                            launcher();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Tips.show("用户信息解析失败");
                        }
                    }
                }
            }
        });
        // Loading view is shown here and hidden by the observer above, since mOperationState is
        // still STATE_CHECKING_USER_INFO.
        showLoadingView();
        mMySelfViewModel.requestMySelfInfo();

        mViewModel.getFileData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                // Forwarded to MainHandler: on success obj carries the uploaded file id, on
                // failure an error text.
                Message message = Message.obtain();
                message.what = result.isSuccess() ? UPLOAD_SUCCESS : UPLOAD_FAILED;
                message.obj = result.getData();
                mHandler.sendMessage(message);
            }
        });
        mViewModel.getHeightData().observe(this, new Observer<List<HeightInfo>>() {
            @Override
            public void onChanged(List<HeightInfo> list) {
                // mHeightOptions stays null until this fires, so tapping the height field earlier
                // does nothing.
                mHeightList = list;
                initHeightPickerView();
            }
        });

        mViewModel.initHeightData();

        mViewModel.getWeightData().observe(this, new Observer<List<WeightInfo>>() {
            @Override
            public void onChanged(List<WeightInfo> list) {
                // Likewise mWeightOptions is null until weight data arrives.
                mWeightList = list;
                initWeightPickerView();
            }
        });

        mViewModel.initWeightData();
    }


    /**
     * Area lists arrive through three LiveData streams. The third-level lists are not kept; their
     * arrival is only used as the signal that loading is done. getAreaData runs on a new thread
     * and receives the activity.
     */
    private void initCityViewModel(){
        mAreaViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AreaViewModel.class);
        mAreaViewModel.getOptions1Data().observe(this, new Observer<List<AreaInfo>>() {
            @Override
            public void onChanged(List<AreaInfo> areaInfos) {
                options1Items = areaInfos;
            }
        });

        mAreaViewModel.getOptions2Data().observe(this, new Observer<ArrayList<ArrayList<String>>>() {
            @Override
            public void onChanged(ArrayList<ArrayList<String>> arrayLists) {
                options2Items = arrayLists;
            }
        });

        mAreaViewModel.getOptions3Data().observe(this, new Observer<ArrayList<ArrayList<ArrayList<String>>>>() {
            @Override
            public void onChanged(ArrayList<ArrayList<ArrayList<String>>> arrayLists) {
                // The completion message only makes MainHandler hide the loading view.
                if (options1Items != null) {
                    mHandler.sendEmptyMessage(PARSE_AREA_DATA_SUCCESS);
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                mAreaViewModel.getAreaData(PerfectMySelfInfoActivity.this);
            }
        }).start();
    }

    private void initData() {
        // Null when the launching intent lacks the extra, which selects the teacher layout in
        // onCreate.
        userType = getIntent().getStringExtra("user_identy");
    }

    private void initView() {
        TextView mTitle = findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
        // Margin is in pixels: status-bar height plus 60dp converted; for example 72 plus 180
        // gives a 252 px top margin.
        int margin = StatusBarUtil.getStatusBarHeight(this) + Tips.dp2px(60);
        linearParams.setMargins(0, margin, 0, 0);
        mTitle.setLayoutParams(linearParams);

        findViewById(R.id.iv_back).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        manRb = (RadioButton) findViewById(R.id.rb_man);
        womanRb = (RadioButton) findViewById(R.id.rb_woman);
        mRealName = (EditText) findViewById(R.id.et_real_name);
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);
        mHeightTv = (TextView) findViewById(R.id.tv_height);
        mWeightTv = (TextView) findViewById(R.id.tv_weight);
        // Man is checked by default, so onSure sends "0" unless the user picks woman.
        radioGroup.check(R.id.rb_man);
        mUserIv = (CircleImageView) findViewById(R.id.iv_user);
        mBirthdayTv.setOnClickListener(this);
        mHeightTv.setOnClickListener(this);
        mWeightTv.setOnClickListener(this);
        mCityTv = (TextView) findViewById(R.id.tv_city);
        mCityTv.setOnClickListener(this);
    }

    /**
     * Only back and the four picker fields are routed here; onSure and uploadAvatar take a View
     * but are not registered in initView.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.tv_birthday){
            showBirthdayPicker();
            return;
        }

        if (viewId == R.id.tv_height) {
            if (mHeightOptions != null) {
                mHeightOptions.show();
            }
            return;
        }

        if (viewId == R.id.tv_weight) {
            if (mWeightOptions != null) {
                mWeightOptions.show();
            }
            return;
        }

        if (viewId == R.id.tv_city) {
            // options1Items is empty until the area thread delivers data, so the user is told to
            // try again later.
            if (options1Items.isEmpty()) {
                Tips.show("请稍后再试");
                return;
            }
            showPickerView();
            return;
        }

        if(viewId == R.id.iv_back){
            finish();
            return;
        }
    }

    private void showBirthdayPicker(){
        // A new dialog is built on every tap; a null date clears the birthday text.
        mTimePickerDialog = new TimePickerDialog(this);
        mTimePickerDialog.setCallback(new TimePickerDialog.SelectDateCallback() {
            @Override
            public void selectDate(String date) {
                mBirthdayTv.setText(date == null ? "" : date);
            }
        });
        mTimePickerDialog.show();
    }

    /**
     * Rebuilt each time height data arrives. The select listener indexes mHeightList with the
     * wheel position, so the picker and the list must be the same one set below.
     */
    private void initHeightPickerView() {
        mHeightOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                HeightInfo info = mHeightList.get(options1);
                selectHeight = info.getHeight();
                mHeightTv.setText(info.getTextHeight());
            }
        })
                .setTitleText("选择你的身高")
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(R.color.gray))
                .setSubmitColor(getResources().getColor(R.color.mainTextColor))
                .setCancelColor(getResources().getColor(R.color.normalTextColor))
                .setTitleBgColor(getResources().getColor(R.color.wheel_view_title))
                .setBgColor(Color.WHITE)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.1f)
                .build();
        mHeightOptions.setPicker(mHeightList);
        // The initial wheel position is half the list, capped at 70: 200 entries gives 100 and
        // then 70, while 100 entries gives 50.
        int size = mHeightList.size() / 2;
        if (size > 70) {
            size = 70;
        }
        mHeightOptions.setSelectOptions(size);
    }


    private void initWeightPickerView() {
        mWeightOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                WeightInfo info = mWeightList.get(options1);
                selectWeight = info.getWeight();
                mWeightTv.setText(info.getTextWeight());
            }
        })
                .setTitleText("选择你的体重")
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(R.color.gray))
                .setSubmitColor(getResources().getColor(R.color.mainTextColor))
                .setCancelColor(getResources().getColor(R.color.normalTextColor))
                .setTitleBgColor(getResources().getColor(R.color.wheel_view_title))
                .setBgColor(Color.WHITE)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.1f)
                .build();
        mWeightOptions.setPicker(mWeightList);
        // Same rule with a cap of 20: 150 entries gives 75 and then 20, while 30 entries gives 15.
        int size = mWeightList.size() / 2;
        if (size > 20) {
            size = 20;
        }
        mWeightOptions.setSelectOptions(size);
    }

    /**
     * Two-level area picker built on each tap. Only the second-level name is written to mCityTv,
     * and it becomes empty when the chosen first-level entry has no children.
     */
    private void showPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String area = "";
                if (options1Items.size() > 0)
                    area = options1Items.get(options1).getPickerViewText();
                String city = "";
                // The size checks guard empty lists but assume options2Items has an entry at every
                // first-level index.
                if (options2Items.size() > 0
                        && options2Items.get(options1).size() > 0)
                    city = options2Items.get(options1).get(options2);
                if (TextUtils.isEmpty(city))
                    city = "";
                mCityTv.setText(city);
            }
        })
                .setTitleText("选择你的地区")
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(R.color.gray))
                .setSubmitColor(getResources().getColor(R.color.mainTextColor))
                .setCancelColor(getResources().getColor(R.color.normalTextColor))
                .setTitleBgColor(getResources().getColor(R.color.wheel_view_title))
                .setBgColor(Color.WHITE)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.1f)
                .build();
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onSure(View view) {
        // Fields are checked in order and the first empty one is reported. Height and weight are
        // sent as the numeric picker values, not their labels.
        String sex = manRb.isChecked() ? "0" : "1";
        String realName = mRealName.getText().toString();
        String birthday = mBirthdayTv.getText().toString().trim();
        String height = mHeightTv.getText().toString().trim();
        String weight = mWeightTv.getText().toString().trim();
        String city = mCityTv.getText().toString().trim();

        if (TextUtils.isEmpty(realName)) {
            Tips.show("请输入您的真实姓名");
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            Tips.show("请选择生日");
            return;
        }

        if (TextUtils.isEmpty(height)) {
            Tips.show("请选择身高");
            return;
        }

        if (TextUtils.isEmpty(weight)) {
            Tips.show("请选择体重");
            return;
        }

        if (TextUtils.isEmpty(city)) {
            Tips.show("请选择所在地区");
            return;
        }

        // The state must change before the request so that the re-fetch triggered by a successful
        // submit is judged as completion.
        mOperationState = STATE_PERFECT_USER_INFO;
        showLoadingView();
        mViewModel.perfectMySelfInfo(userType,realName,sex,birthday,String.valueOf(selectHeight),String.valueOf(selectWeight),city,avatarFileId);
    }

    public void uploadAvatar(View view) {
        // Gallery pick on external images; the chosen URI comes back under RC_CHOOSE_PHOTO and
        // goes to clipPhoto.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RC_CHOOSE_PHOTO);
    }

    /**
     * Chooses uCrop (true) or the system crop intent (false). upload sets it to false when
     * uploadFile returns null, so later crops use the system intent, and it is also passed,
     * inverted, to uploadFile.
     */
    private boolean bUseUcrop = true;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_CHOOSE_PHOTO: {
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri;
                    if ((uri = data.getData()) != null) {
                        clipPhoto(uri);
                    }

                }
                break;
            }
            // Crop result for both paths: uCrop reports its output through the result intent,
            // while the system crop writes to mCropImageUri prepared in clipPhoto.
            case 401: {
                if (resultCode == RESULT_OK) {
                    if (bUseUcrop) {
                        upload(FileUtils.uriToFilePath2(this, UCrop.getOutput(data)));
                    }else {
                        upload(FileUtils.uriToFilePath2(this, mCropImageUri));
                    }
                }
            }
        }
    }


    private Uri mCropImageUri;
    private UCrop uCrop;
    /**
     * Builds a fresh output file named from the source file. For "/sdcard/DCIM/IMG_1.png" at
     * 14:30:05.123 the base name is "IMG_1" and the output is "IMG_1_143005123_crop.jpg". A name
     * without a dot keeps its whole last path segment.
     */
    public void clipPhoto(Uri data) {
        XLog.e("uri.getPath == " + data.getPath());
        String path = FileUtils.uriToFilePath2(this, data);
        if (path == null) {
            Tips.show("图片失败了");
            return;
        }
        int lastIndex = path.lastIndexOf("/");
        int idx = path.lastIndexOf(".");
        String fileName = "";
        if (idx > 0) {
            fileName = path.substring(lastIndex + 1, idx);
        }else {
            fileName = path.substring(lastIndex + 1);
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HHmmssSSS", Locale.getDefault());
        String newPath = ApplicationImpl.getAppImageCacheDir()
                + "/"
                + fileName
                + "_"
                + sDateFormat.format(new Date(System.currentTimeMillis()))
                + "_crop"
                + ".jpg";
        // On API 29 or higher, or when the URI text contains the gallery authority, the output
        // goes to the public DCIM directory instead of the app image cache.
        if (Build.VERSION.SDK_INT >= 29 || data.toString().contains("com.miui.gallery.open")) {
            newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
                    + fileName
                    + "_"
                    + sDateFormat.format(new Date(System.currentTimeMillis()))
                    + "_crop"
                    + ".jpg";
        }
        XLog.e("newPath == " + newPath);
        File out = new File(newPath);
        // Any old file of that name is replaced by an empty one. An IOException is only logged,
        // and cropping still proceeds.
        try {
            if (out.exists()) {
                out.delete();
            }
            out.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Kept in a field because the system-crop result in onActivityResult carries no output
        // URI.
        mCropImageUri = Uri.fromFile(out);
        if(bUseUcrop) {
            uCrop = UCrop.of(data, Uri.fromFile(out));
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//设置输出格式
            options.setToolbarTitle("裁剪照片");  //标题栏文字
            // uCrop output is JPEG, at most 200×200, starting at a 1:1 ratio with a free-style
            // frame.
            options.withMaxResultSize(200, 200);
            options.setFreeStyleCropEnabled(true); //自由裁剪框
            options.setHideBottomControls(true);
            uCrop.withAspectRatio(1,1);
            uCrop.withOptions(options);
            uCrop.start(this, 401);
        }else {
            Intent intent = Utils.getPhotoCropIntent(data, mCropImageUri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 401);
            } else {
                upload(FileUtils.uriToFilePath2(this,data));
            }
        }
    }

    /**
     * Created during construction on the main thread, so posted runnables and messages run on the
     * UI thread.
     */
    private MainHandler mHandler = new MainHandler(this);

    /**
     * A missing file returns silently, though needUploadFile has already been replaced. A null
     * Disposable from uploadFile is treated as an immediate failure. Otherwise the outcome arrives
     * later through the getFileData observer.
     */
    private void upload(String path) {
        needUploadFile = new File(path);
        if(!needUploadFile.exists()){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Disposable result = mViewModel.uploadFile(needUploadFile,!bUseUcrop);
                if (result == null) {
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
     * Holds the activity only weakly, so queued or delayed messages do not keep a finished
     * activity reachable. Every message type returns early once it has been collected.
     */
    static class MainHandler extends Handler {
        WeakReference<PerfectMySelfInfoActivity> weakReference;

        public MainHandler(PerfectMySelfInfoActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(weakReference.get() == null){
                return;
            }
            // The loading view is hidden for every message, including the area-load signal.
            weakReference.get().hideLoadingView();
            if (msg.what == PARSE_AREA_DATA_SUCCESS) {
                return;
            }

            if (msg.what == UPLOAD_SUCCESS) {
                // The file id is kept for onSure, and the avatar view shows the local cropped file
                // rather than a server copy.
                weakReference.get().avatarFileId = (String) msg.obj;
                String path = weakReference.get().needUploadFile.getPath();
                GlideUtils.getInstance().loadRoundImage(
                        weakReference.get(),
                        "file://" + path,
                        weakReference.get().mUserIv
                );
                return;
            }
            // Shows the failure text carried in obj, or a default message when it is empty.
            if (msg.what == UPLOAD_FAILED) {
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    Tips.show((String) msg.obj);
                }else {
                    Tips.show("图片上传失败");
                }
            }
        }
    }
}
