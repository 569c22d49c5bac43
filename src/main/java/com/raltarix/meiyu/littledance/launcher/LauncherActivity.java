/*
 * Runs the app's startup gate. First an update check, with a 10-second timeout armed on
 * mUpgradeHandler; then either a storage-permission check before the update dialog, or gotoLaunch.
 * gotoLaunch routes to the privacy screen until the stored agreement flag is true, after which
 * normalProcess observes the profile LiveData and requests the profile only when an access token
 * is stored. A null profile leads to the login screen, while a loaded profile is cached and opens
 * MainActivity. Every navigation is posted on mHandler after WAIT_TIME, and onDestroy clears both
 * handlers so nothing fires afterwards.
 */
package com.raltarix.meiyu.littledance.launcher;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.my.MySelfViewModel;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.AppUpdateDialog;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends BaseActivity {

    /**
     * Delay in milliseconds applied to every navigation posted on mHandler (login, privacy and
     * main screens), so each screen change happens at least one second after it is decided.
     */
    public static final int WAIT_TIME = 1000;

    private Handler mHandler = new Handler();

    private MySelfViewModel mViewModel;

    /**
     * Set only when the user leaves for the system settings page from the denial dialog, so that
     * onResume repeats checkPermission once on return and then clears the flag.
     */
    private boolean bCheckPermission = false;

    public static final int PERM_CODE = 100;

    /**
     * Request code that ties the privacy screen's result back to onActivityResult.
     */
    public static final int ACTIVITY_PRIVACY_REQ = 0x1022;

    /**
     * Both non-timeout branches cancel the pending timeout, so a late timeout cannot call
     * gotoLaunch a second time; a reply arriving after the timeout finds none pending and is
     * ignored.
     */
    private Handler mUpgradeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Reply 16385 cancels the timeout and moves to the permission check that precedes
                // the update dialog; the launch flow is not continued from this branch.
                case 16385:
                    if (mUpgradeHandler.hasMessages(MSG_CHECK_UPGRADE_TIMEOUT)) {
                        mUpgradeHandler.removeMessages(MSG_CHECK_UPGRADE_TIMEOUT);
                    }
                    checkPermission();
                    break;
                // Reply 16386 continues to gotoLaunch only while the timeout is still pending,
                // i.e. within 10 seconds of checkUpdate.
                case 16386: {
                    if (mUpgradeHandler.hasMessages(MSG_CHECK_UPGRADE_TIMEOUT)) {
                        mUpgradeHandler.removeMessages(MSG_CHECK_UPGRADE_TIMEOUT);
                        gotoLaunch();
                    }
                }
                break;
                // With no reply after 10 seconds, a network tip is shown and the launch proceeds
                // anyway.
                case MSG_CHECK_UPGRADE_TIMEOUT:
                    Tips.show("请求超时，请检查网络！");
                    gotoLaunch();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The message code for the 10-second timeout that checkUpdate posts and that the two reply
     * cases cancel.
     */
    public static final int MSG_CHECK_UPGRADE_TIMEOUT = 0x4003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false,
                true,
                android.R.color.white);
        setContentView(R.layout.avtivity_launcher);
        // The whole startup flow hangs off this call; onCreate starts nothing else.
        checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bCheckPermission) {
            checkPermission();
            bCheckPermission = false;
        }
    }

    /**
     * The reply and the timeout both arrive on mUpgradeHandler, so whichever is handled first
     * decides the path; the delay is 10 * 1000 = 10000 ms.
     */
    private void checkUpdate() {
        AppUpdateDialog.checkUpdate(this,
                mUpgradeHandler);
        mUpgradeHandler.sendEmptyMessageDelayed(MSG_CHECK_UPGRADE_TIMEOUT,
                10 * 1000);
    }

    private void gotoLaunch() {
        // The flag defaults to false, so a fresh install always goes to the privacy screen first.
        boolean isAgree = SPUtils.getInstance().getBoolean("key_privacy_agree",
                false);
        if (!isAgree) {
            gotoPrivacy();
        } else {
            normalProcess();
        }
    }

    private void normalProcess() {
        // Order matters: initData creates mViewModel and attaches the observer that jump relies
        // on; reversed, jump would use a null mViewModel.
        initData();
        jump();
    }

    private void initData() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(MySelfViewModel.class);
        mViewModel.getMySelfData()
                .observe(LauncherActivity.this,
                        new Observer<MySelfInfo>() {
                            @Override
                            public void onChanged(MySelfInfo mySelfInfo) {
                                // A null profile is treated as signed out, so the user is sent to
                                // login.
                                if (mySelfInfo == null) {
                                    gotoLogin();
                                } else {
                                    MobclickAgent.onProfileSignIn(String.valueOf(mySelfInfo.getId()));
                                    launcher(mySelfInfo);
                                }
                            }
                        });
    }

    /**
     * A non-empty stored access token is the only login test; without one no profile request is
     * made.
     */
    private void jump() {
        if (checkLogin()) {
            mViewModel.requestMySelfInfo();
        } else {
            gotoLogin();
        }
    }

    private void checkPermission() {
        // Runtime permission requests exist only from Android 6.0 (M); on older versions the
        // update dialog is shown directly. Only WRITE_EXTERNAL_STORAGE is ever requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perms = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (perms.size() != 0) {
                ActivityCompat.requestPermissions(this, perms.toArray(new String[]{}), PERM_CODE);
            } else {
                AppUpdateDialog.showDialog(LauncherActivity.this);
            }
        } else {
            AppUpdateDialog.showDialog(LauncherActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        if (requestCode == PERM_CODE) {
            // Only the first result is read, which matches the single permission requested; an
            // empty array, as after an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUpdateDialog.showDialog(LauncherActivity.this);
            } else {
                showDialog();
            }
        }
    }

    /**
     * Shown after a denial: cancelling finishes the activity, while the other button opens this
     * app's settings page and sets bCheckPermission so the check repeats in onResume.
     */
    private void showDialog() {
        HintDialog dialog = new HintDialog(this);
        dialog.setText("新版本升级提示", "由于您未授权设备的存储访问权限导致APP无法正常更新和使用！需要进一步使用APP请先去授权！", "前往授权", "退出应用");
        dialog.setCallback(new HintDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onDo() {
                bCheckPermission = true;
                dialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A "package:" URI with this app's own package name makes the settings page open
                // this app's details.
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    private void gotoLogin() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(),
                        NotPasswordLoginActivity.class));
                // Finishing after starting login keeps Back from returning to the launcher.
                finish();
            }
        },
                LauncherActivity.WAIT_TIME);
    }

    private void gotoPrivacy() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Started for a result and without finishing, so onActivityResult can resume the
                // flow from the privacy screen's answer.
                startActivityForResult(new Intent(LauncherActivity.this,
                                PrivacyPolicyActivity.class),
                        ACTIVITY_PRIVACY_REQ);
            }
        },
                LauncherActivity.WAIT_TIME);
    }

    private void launcher(final MySelfInfo info) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The profile is cached as JSON under key_myself_info; a failure here is only
                    // logged and does not stop navigation.
                    SPUtils.getInstance().put("key_myself_info", new Gson().toJson(info));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                // When the app was opened from a push notification, its non-empty custom content
                // is forwarded to MainActivity as a bundle under "NOTIFICATION" with key
                // "Custom_content".
                XGPushClickedResult click = XGPushManager.onActivityStarted(LauncherActivity.this);
                if (click != null) {
                    String customContent = click.getCustomContent();
                    if (!TextUtils.isEmpty(customContent)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Custom_content", customContent);
                        intent.putExtra("NOTIFICATION", bundle);
                    }
                }
                startActivity(intent);
                finish();
            }
        },
                LauncherActivity.WAIT_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed navigations and the upgrade timeout so none runs after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mUpgradeHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private boolean checkLogin() {
        return !TextUtils.isEmpty(SPUtils.getInstance().getString("key_access_token"));

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode,
                resultCode,
                data);
        if (requestCode == ACTIVITY_PRIVACY_REQ) {
            // Only result code 4097 is handled; any other code leaves the launcher waiting. An
            // accepted policy continues to normalProcess, a rejection finishes the launcher.
            if (resultCode == 4097) {
                boolean isAccept = data.getBooleanExtra("is_accept",
                        false);
                if (isAccept) {
                    normalProcess();
                } else {
                    finish();
                }
            }
        }
    }
}
