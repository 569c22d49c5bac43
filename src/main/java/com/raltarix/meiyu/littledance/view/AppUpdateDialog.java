/*
 * Checks a server for a newer app version, shows a dialog that the user cannot dismiss except
 * through its buttons, downloads the new APK with a progress bar, and hands it to the system
 * installer. The static fields mInstance, bDownloading and mNewApkInfo are shared across calls, so
 * either checkUpdate must store the version info before showDialog is called, or showDialog does
 * nothing. Pressing install runs downloadAPK on an AsyncTask; when it finishes, the dialog is
 * hidden and installAPK checks that the file is signed like the running app before launching it.
 * Pressing cancel either exits the app at once or, during a download, sets a flag that stops the
 * copy loop and then exits.
 */
package com.raltarix.meiyu.littledance.view;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.AppNewVersionInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class AppUpdateDialog extends AlertDialog implements View.OnClickListener {
    /**
     * The single shared dialog, created lazily and set back to null by hideDialog only when it is
     * dismissed while showing.
     */
    private static AppUpdateDialog mInstance = null;
    /**
     * True from the install click until onPostExecute; it decides whether cancel exits the app
     * immediately or only stops the download.
     */
    private static boolean bDownloading = false;
    /**
     * The what codes sent to the Handler given to checkUpdate(Context, Handler).
     */
    public final static int MSG_NEW_VERSION_FOUND = 16385;
    public final static int MSG_ALREADY_LATEST_VERSION = 16386;
    private LinearLayout mProgressLayout;
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private TextView mNewVersion;
    private Button btnCancel;
    private Button btnInstall;
    private View view;
    private Context mContext;
    private String mMessage = "";
    /**
     * Set by either checkUpdate overload when a newer version is found; both showDialog and the
     * install click do nothing while it is null.
     */
    private static AppNewVersionInfo mNewApkInfo = null;
    private File mApkSaveFile = null;
    /**
     * Taken from the Content-Length header, which can be -1 when the server sends none;
     * onProgressUpdate then stops updating the bar.
     */
    private int mApkSize = 0;
    private int mCurDownloadSize = 0;
    /**
     * Written by the click handler on the UI thread and read by the copy loop on the background
     * thread.
     */
    private boolean bCanceledInstall = false;

    public AppUpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    public AppUpdateDialog(Context context, String msg) {
        super(context);
        mContext = context;
        mMessage = msg;
    }

    /**
     * When an instance already exists, it is returned as is, so the context and msg of later calls
     * are ignored.
     */
    public static AppUpdateDialog getInstance(Context context, String msg) {
        if (mInstance == null) {
            mInstance = new AppUpdateDialog(context, msg);
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle();
        initView();
    }


    private void initView() {
        view = View.inflate(mContext, R.layout.download_dialog, null);
        mProgressLayout = view.findViewById(R.id.ll_progress);
        mTextView = view.findViewById(R.id.mTextView);
        mProgressBar = view.findViewById(R.id.mProgressBar);
        btnCancel = view.findViewById(R.id.cancelInstall);
        btnInstall = view.findViewById(R.id.install);
        mNewVersion = view.findViewById(R.id.newVersion);
        mNewVersion.setText(mMessage);
        btnCancel.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
        setContentView(view);
    }

    /**
     * Back presses and outside touches cannot close the dialog, so its two buttons are the only
     * way out. The width is four fifths of the screen width, divided first in integers: 1080 px
     * gives 1080 / 5 * 4 = 864.
     */
    private void setStyle() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //设置窗体属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置对话框显示位置
        params.gravity = Gravity.CENTER;
        params.width = metrics.widthPixels / 5 * 4;
    }

    /**
     * @param progress
     * @Description 刷新进度
     */
    public void setProgress(int progress) {
        // The progress row stays hidden until the first update arrives.
        if (mProgressLayout.getVisibility() != View.VISIBLE) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
        mTextView.setText(progress + "%");
        mProgressBar.setProgress(progress);
    }

    public static void showDialog(Context context) {
        if (mNewApkInfo == null) {
            return;
        }
        String strNewVersion = "发现新版本：V" + mNewApkInfo.getApp_version() + "， 通过“点击安装”进行版本更新后才能正常使用！";
        // A fresh dialog starts with bDownloading cleared so that cancel exits the app instead of
        // only setting the stop flag.
        if (mInstance == null) {
            bDownloading = false;
            mInstance = AppUpdateDialog.getInstance(context, strNewVersion);
        }
        // The isShowing check avoids a second show() on a dialog that is already visible.
        if (mInstance != null && !mInstance.isShowing()) {
            mInstance.show();
        }
    }

    public static void hideDialog() {
        // mInstance is cleared only after a real dismiss, so the next showDialog builds a new
        // dialog carrying the current version text.
        if (mInstance != null && mInstance.isShowing()) {
            mInstance.dismiss();
            mInstance = null;
        }
    }

    private void installAPK() {
        if (mApkSaveFile == null) {
            return;
        }
        // A file whose package name or signatures differ from the running app is deleted, and the
        // user is asked to download it again.
        if (!isSignedAsThisApp(mApkSaveFile)) {
            mApkSaveFile.delete();
            Tips.show("安装包校验失败，请重新下载");
            return;
        }
        Intent intent = new Intent();
        // Needed because mContext may not be an Activity, and starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(mContext, "com.raltarix.meiyu.littledance.fileProvider", mApkSaveFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            photoURI = Uri.fromFile(mApkSaveFile);
        }
        intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        // Returns false when the archive cannot be parsed or carries no signatures. Arrays.equals
        // compares the signatures element by element and in order, so the same certificates listed
        // in a different order count as a mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return mContext.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancelInstall) {
            if (!bDownloading) {
                hideDialog();
                exitAPP();
            } else {
                //通过标志位中断下载
                bCanceledInstall = true;
            }
        } else if (id == R.id.install) {
            // Clears any earlier cancel so that it does not stop the new download. Disabling the
            // button prevents a second download from starting in parallel.
            bCanceledInstall = false;
            if (mNewApkInfo != null) {
                downloadAPK(mNewApkInfo.getDownload_url());
                bDownloading = true;
                btnInstall.setEnabled(false);
                btnInstall.setText("正在下载");
            }
        }
    }

    /**
     * When bAutoTips is false, a manual check, the user sees the "already latest" tip both when
     * the request fails and when the server's version is not newer. Automatic checks stay silent
     * in those cases.
     */
    public static void checkUpdate(Context context, boolean bAutoTips) {
        String key = Api.getServer() + "/checkNewVersion";
        PostRequest postRequest = EasyHttp.post(key)
                .params("app_type", String.valueOf(1));
        // The proxy is typed so that the body is parsed as BaseResponseData<AppNewVersionInfo>,
        // and the inner AppNewVersionInfo reaches the simple callback.
        postRequest.execute(
                new CallBackProxy<BaseResponseData<AppNewVersionInfo>, AppNewVersionInfo>(
                        new SimpleCallBack<AppNewVersionInfo>() {
                            @Override
                            public void onError(ApiException e) {
                                if (!bAutoTips) {
                                    Tips.show("当前版本已经是最新版本");
                                }
                            }

                            @Override
                            public void onSuccess(AppNewVersionInfo appNewVersionInfo) {
                                if (FileUtils.isNewVersion(appNewVersionInfo)) {
                                    mNewApkInfo = appNewVersionInfo;
                                    //显示更新进度条和安装按钮
                                    AppUpdateDialog.showDialog(context);
                                } else if (!bAutoTips) {
                                    Tips.show("当前版本已经是最新版本");
                                }
                            }
                        }) {
                });
    }

    /**
     * Reports the result to the caller's Handler instead of showing UI, and a failed request also
     * reports MSG_ALREADY_LATEST_VERSION. mNewApkInfo is stored before MSG_NEW_VERSION_FOUND is
     * sent, so the handler can then call showDialog.
     */
    public static void checkUpdate(Context context, Handler handler) {
        String key = Api.getServer() + "/checkNewVersion";
        PostRequest postRequest = EasyHttp.post(key)
                .params("app_type", String.valueOf(1));
        postRequest.execute(
                new CallBackProxy<BaseResponseData<AppNewVersionInfo>, AppNewVersionInfo>(
                        new SimpleCallBack<AppNewVersionInfo>() {
                            @Override
                            public void onError(ApiException e) {
                                Message msg = Message.obtain();
                                msg.what = MSG_ALREADY_LATEST_VERSION;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(AppNewVersionInfo appNewVersionInfo) {
                                if (FileUtils.isNewVersion(appNewVersionInfo)) {
                                    mNewApkInfo = appNewVersionInfo;
                                    Message msg = Message.obtain();
                                    msg.what = MSG_NEW_VERSION_FOUND;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = MSG_ALREADY_LATEST_VERSION;
                                    handler.sendMessage(msg);
                                }
                            }
                        }) {
                });
    }

    public void downloadAPK(String apk_url) {
        AsyncTask<Void, Integer, Void> async = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work. It resets the counters and
                // points at a fixed file name in the public Downloads folder, so each download
                // overwrites the last one.
                mApkSize = 0;
                mCurDownloadSize = 0;
                mApkSaveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "meiyu.apk");
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL(apk_url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(10 * 1000);
                        conn.connect();
                        // Only a 200 response writes the file. Any other status writes nothing,
                        // yet onPostExecute still calls installAPK, whose signature check then
                        // decides what happens to whatever file is there.
                        if (conn.getResponseCode() == 200) {
                            mApkSize = conn.getContentLength();
                            int count;
                            InputStream is = conn.getInputStream();
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(mApkSaveFile);
                                byte[] buffer = new byte[1024];
                                // The read runs before the flag is checked, so the chunk read at
                                // the moment of cancel is thrown away. Each publishProgress passes
                                // only that chunk's byte count, and onProgressUpdate keeps the
                                // running total.
                                while ((count = is.read(buffer)) != -1 && !bCanceledInstall) {
                                    fileOutputStream.write(buffer, 0, count);
                                    publishProgress(count);
                                }
                            } finally {
                                // The nested finally closes the input stream even if closing the
                                // file stream throws.
                                try {
                                    if (fileOutputStream != null) {
                                        fileOutputStream.close();
                                    }
                                } finally {
                                    is.close();
                                }
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, failure or cancel alike, but it acts only on cancel.
                    if (bCanceledInstall) {
                        hideDialog();
                        exitAPP();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!bCanceledInstall) {
                    hideDialog();
                    installAPK();
                }
                bDownloading = false;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Example: mApkSize 2,000,000 and a running total of 500,000 give 0.25, shown as
                // 25%.
                mCurDownloadSize += values[0];
                if (mApkSize <= 0) {
                    return;
                }
                float percent = (float) mCurDownloadSize / mApkSize;
                int progress = (int) (percent * 100);
                setProgress(progress);
            }
        };
        async.execute();
    }

    private void exitAPP() {
        //彻底退出活动栈
        ActivityManager am = ((ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        // Finishes and removes every task of this app, not just the current activity.
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        for (ActivityManager.AppTask appTask : tasks) {
            appTask.finishAndRemoveTask();
        }
    }
}
