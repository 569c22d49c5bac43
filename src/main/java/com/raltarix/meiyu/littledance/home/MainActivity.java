/*
 * Top-level screen with four bottom radio buttons over a non-swiping pager of four fragments:
 * practice home, a role-specific homework page, discovery and the profile. The cached profile from
 * getMyselfInfo sets the role: student, supervisor, or otherwise teacher. The role picks the
 * second fragment, its label and icons, and which pending count fills the badge. onCreate loads
 * mSelfInfo before initFragments and initView because both branch on it. initFragments must fill
 * the list before initView hands it to the adapter.
 */
package com.raltarix.meiyu.littledance.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.found.FoundFragment;
import com.raltarix.meiyu.littledance.homework.student.StudentMainFragment;
import com.raltarix.meiyu.littledance.homework.teacher.SuperVisorFragment;
import com.raltarix.meiyu.littledance.homework.teacher.TeacherMainFragment;
import com.raltarix.meiyu.littledance.my.MyselfActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.setting.message.NotificationHandler;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ViewUtil;
import com.raltarix.meiyu.littledance.view.NotScrollViewPager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = MainActivity.class.getName();
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter mAdapter;
    private NotScrollViewPager mViewPager;
    private FragmentManager fm;
    /**
     * Index i in buttonIds, okIconIds, noIconIds and fragments refers to the same tab in every
     * list, so all four must keep the same order and size.
     */
    private List<Integer> buttonIds = Arrays.asList(
            R.id.rb_exercise,
            R.id.rb_homework,
            R.id.rb_found,
            R.id.rb_myself
    );
    private List<Integer> okIconIds = Arrays.asList(
            R.drawable.home_lx_ok,
            R.drawable.home_zy_ok,
            R.drawable.home_fx_ok,
            R.drawable.home_me_ok
    );
    private List<Integer> noIconIds = Arrays.asList(
            R.drawable.home_lx_no,
            R.drawable.home_zy_no,
            R.drawable.home_fx_no,
            R.drawable.home_me_no
    );
    /**
     * initView fills this in buttonIds order. onPageChanged indexes into it, so it stays empty
     * until initView runs.
     */
    private List<RadioButton> buttons = new ArrayList<>();
    private MySelfInfo mSelfInfo;
    private NotificationHandler mNotification;
    private TextView tvBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_main);
        ApplicationImpl.initPushSDK();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , "ZxwArt", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        // Manual mode stops the analytics library from recording activity pages automatically.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        mSelfInfo = getMyselfInfo();
        checkPermission();
        initFragments();
        initView();

        checkNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on every resume. Students see work waiting to be submitted,
        // supervisors get no badge, and everyone else sees work waiting for comments.
        if (mSelfInfo.isStudent()) {
            getZuoyeCount("waiting_submit");
        } else if (mSelfInfo.isSuperVisor()) {
            tvBubble.setVisibility(View.INVISIBLE);
        } else {
            getZuoyeCount("waiting_comment");
        }
    }

    public void initFragments() {
        HomeActivity homeActivity = new HomeActivity();
        fragments.add(homeActivity);
        // Student is checked before supervisor, so a profile reporting both gets the student page.
        // Any other role falls through to the teacher page.
        if (mSelfInfo.isStudent()) {
            fragments.add(new StudentMainFragment());
        } else if (mSelfInfo.isSuperVisor()) {
            fragments.add(new SuperVisorFragment());
        } else {
            fragments.add(new TeacherMainFragment());
        }
        fragments.add(new FoundFragment());
        fragments.add(new MyselfActivity());
        fm = getSupportFragmentManager();
    }

    public void initView() {
        for (int i = 0; i < buttonIds.size(); i++) {
            RadioButton radioButton = findViewById(buttonIds.get(i));
            radioButton.setOnClickListener(this);
            buttons.add(radioButton);
        }
        if (mSelfInfo.isStudent()) {
            // Only the second tab's label depends on role. Supervisors also get the supervisor
            // drawable as its top icon.
            buttons.get(1).setText("交作业");
        } else if (mSelfInfo.isSuperVisor()) {
            buttons.get(1).setText("教务");
            ViewUtil.setDrawableTop(getApplicationContext(), buttons.get(1), R.drawable.dudao_un_check);
        } else {
            buttons.get(1).setText("评作业");
        }
        tvBubble = findViewById(R.id.tvBubble);
        // Hides the badge whenever its text becomes empty or "0", so callers normally control its
        // visibility just by setting the text.
        tvBubble.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text) || text.equals("0")) {
                    tvBubble.setVisibility(View.INVISIBLE);
                } else {
                    tvBubble.setVisibility(View.VISIBLE);
                }
            }
        });
        mViewPager = findViewById(R.id.view_pager);
        mAdapter = new ViewPagerAdapter(fm, 0, fragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Restyles every tab, so only the selected index ends up checked with the active
                // icon and colour.
                for (int i = 0; i < buttonIds.size(); i++) {
                    onPageChanged(i, position == i);
                }
            }
        });
        // onPageSelected does not fire for the initial page, so the first tab is highlighted here
        // by hand.
        onPageChanged(0, true);
    }

    private void checkNotification() {
        // A launch from a notification carries a bundle under "NOTIFICATION". Its Custom_content
        // string goes to NotificationHandler, which receives null if that key is absent.
        Bundle extras = getIntent().getBundleExtra("NOTIFICATION");
        if (null != extras) {
            String data = extras.getString("Custom_content");
            mNotification = new NotificationHandler(this);
            mNotification.handleNotification(data);
        }
    }

    private void onPageChanged(int index, boolean checked) {
        RadioButton radioButton = buttons.get(index);
        radioButton.setTextColor(getResources().getColor(checked
                ? R.color.check
                : R.color.uncheck));
        radioButton.setChecked(checked);
        // Supervisors use dedicated drawables at index 1 and the shared lists elsewhere. For
        // example, index 1 checked gives dudao_check, and index 2 checked gives okIconIds.get(2).
        if (mSelfInfo.isSuperVisor()) {
            ViewUtil.setDrawableTop(getApplicationContext(), radioButton
                    , checked
                    ? (index == 1 ? R.drawable.dudao_check : okIconIds.get(index))
                    : (index == 1 ? R.drawable.dudao_un_check : noIconIds.get(index)));
        } else {
            ViewUtil.setDrawableTop(getApplicationContext(), radioButton, checked ? okIconIds.get(index) : noIconIds.get(index));
        }
    }

    private void checkPermission() {
        // Runtime permissions exist only from API 23 (M). Below that, the manifest grants them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            }

            // Only permissions not yet granted are requested, all in one call with request code
            // 100.
            if (mPermissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), 100);
            }
        }
    }

    /**
     * Time of the last back press. 0 means none yet, so the first press always just shows the tip.
     */
    private long lastExitTime = 0;

    @Override
    public void onBackPressed() {
        long l = System.currentTimeMillis();
        // A second press within 2000 ms exits. Presses at t and t+1500 exit; presses at t and
        // t+2500 only restart the window.
        if (l - lastExitTime <= 2000) {
            MobclickAgent.onProfileSignOff();
            MobclickAgent.onKillProcess(this);
            exit();
            return;
        }
        lastExitTime = l;
        Tips.show("再按一次退出");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        // indexOf maps the clicked view back to its tab. Any other id gives -1 and leaves the page
        // unchanged.
        int index = buttonIds.indexOf(buttonId);
        if (index >= 0) {
            // false turns off the page-change animation, and onPageSelected still restyles the
            // tabs.
            mViewPager.setCurrentItem(index, false);
            // Tabs 0 to 2 restore the white status bar set in onCreate. Tab 3 uses a different
            // setStatusBar mode.
            if (index < 3) {
                setStatusBar(false, true, android.R.color.white);
            } else {
                setStatusBar(true, false);
            }
        }
    }

    /**
     * Asks the server how many items of the given type are pending and shows the result in the
     * badge. Errors are ignored, so the badge stays as it was.
     */
    public Disposable getZuoyeCount(String waitingSomething) {
        return EasyHttp.post(Api.getServer() + "/app/notice/count")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("type", waitingSomething)
                .execute(new CallBackProxy<BaseResponseData<String>, String>(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String data) {
                        String buble = "";
                        int count = 0;
                        try {
                            // Parses data as JSON and reads data.count. A JSON failure is logged
                            // and leaves the badge unchanged.
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            count = dataObject.getInt("count");
                            // Negative counts clamp to 0, which the text watcher then hides. For
                            // example, -3 becomes a hidden "0", 42 shows "42", and 150 shows
                            // "99+".
                            count = Math.max(0, count);
                            if (count < 100) {
                                buble = String.format("%d", count);
                            } else {
                                buble = "99+";
                            }
                            tvBubble.setText(buble);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                });
    }
}
