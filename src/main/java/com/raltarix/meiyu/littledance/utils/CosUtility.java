/*
 * Uploads a list of media files, with optional covers, to a COS bucket one file at a time, and
 * offers static helpers for presigned GET links and object ACL lookups. uploadMediaObjects starts
 * a chain of messages on an inner Handler: fetch a temporary secret over HTTP, build the COS
 * service from it, then repeatedly pick the first item whose state is 0 and upload it. Each SDK
 * callback posts its result back to the Handler. The Handler updates item states, reports counts
 * and progress to the FileTransferCallback, and starts the next item. mSecret and mCosXmlService
 * are filled in by this chain and must be set before uploadMediaObject runs.
 */
package com.raltarix.meiyu.littledance.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.object.GetObjectACLRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.common.CosSecret;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class CosUtility {

    public static final int MSG_FILE_TRANSFER_OK = 4128;
    public static final int MSG_FILE_TRANSFER_ERROR = 4129;
    public static final int MSG_TRANSFER_FILE_LIST = 4130;
    public static final int MSG_TRANSFER_PROGRESS = 4131;
    public static final int MSG_INIT_COS_SERVICE_OK = 4132;   //初始化cos服务,如果ok,则继续开始处理文件传输任务
    public static final int MSG_GET_COS_SECRET_FAIL = 4133;
    public static final int MSG_REQUEST_COS_SECRET = 4134;

    private Context mContext;

    private CosSecret mSecret;
    private CosXmlService mCosXmlService;
    private MyHandler mHandler;
    private FileTransferCallback mCallback;

    /**
     * The no-argument Handler binds to the Looper of the calling thread, so the constructor must
     * run on a thread that has one, and every message below is handled there.
     */
    public CosUtility(Context context) {
        mContext = context;
        mHandler = new MyHandler();

    }

    /**
     * Runs inside the secret request's success callback once mSecret is set. It builds an HTTPS
     * service for the secret's region with credentials from that secret, then posts
     * MSG_INIT_COS_SERVICE_OK so the Handler resumes the current task.
     */
    private void initCosService() {
        mCosXmlService = null;

        String region = mSecret.getRegion();

        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true)
                .builder();

        CosCredentialProvider provider = new CosCredentialProvider(mSecret);
        mCosXmlService = new CosXmlService(mContext, cosXmlServiceConfig, provider);

        mHandler.sendEmptyMessage(MSG_INIT_COS_SERVICE_OK);
    }

    /**
     * Uses the application-wide secret. With no secret yet it starts a secret request and returns
     * url unchanged. A url with no parseable key also comes back unchanged, while a client
     * exception from the SDK yields null.
     */
    public static String getPresignedUrl(Context context, String url) {
        CosSecret secret = ApplicationImpl.getCosSecret();
        if (secret == null) {
            ApplicationImpl.requestCosSecret();
            return url;
        }
        String key = getObjectKeyFromUrl(url);
        if (key == null) return url;

        String presignedUrl = null;
        try {
            CosXmlService service = newCosXmlServiceInstanse(context, secret);
            PresignedUrlRequest presignedUrlRequest = new PresignedUrlRequest(secret.getBucket(), key);
            presignedUrlRequest.setRequestMethod("GET");
            presignedUrl = service.getPresignedURL(presignedUrlRequest);
        } catch (CosXmlClientException e) {
            e.printStackTrace();
        }

        return presignedUrl;
    }

    /**
     * Fetches the ACL asynchronously and forwards the outcome to listener when it is non-null.
     * When no secret is available or the key cannot be parsed, it returns without ever calling
     * listener.
     */
    public static void getCosObjectACL(Context context, String url, OnGetObjectAclListener listener) {
        CosSecret secret = ApplicationImpl.getCosSecret();
        if (secret == null) {
            ApplicationImpl.requestCosSecret();
            return;
        }
        String key = getObjectKeyFromUrl(url);
        if (key == null) return;

        CosXmlService service = newCosXmlServiceInstanse(context, secret);
        if (service == null) return;

        GetObjectACLRequest getObjectACLRequest = new GetObjectACLRequest(secret.getBucket(), key);
        service.getObjectACLAsync(getObjectACLRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                if (listener != null) {
                    listener.onSuccess(request, result);
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                if (listener != null) {
                    listener.onFail(request, exception, serviceException);
                }
            }
        });

    }

    public interface OnGetObjectAclListener {
        void onSuccess(CosXmlRequest request, CosXmlResult result);

        void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException);
    }

    /**
     * The key is everything after the first slash that follows the host. For an https url whose
     * host H is followed by /video/a.mp4, the search starts at index 8, just past the prefix,
     * finds the slash after H and returns video/a.mp4. Any other scheme, or no slash after the
     * host, gives null; url must be non-null.
     */
    public static String getObjectKeyFromUrl(String url) {
        int pos;
        if (url.startsWith("https://")) {
            pos = 8;
        } else if (url.startsWith("http://")) {
            pos = 7;
        } else {
            return null;
        }
        pos = url.indexOf('/', pos);
        if (pos < 0) return null;
        return url.substring(pos + 1);
    }

    /**
     * Builds a new HTTPS service on every call, with the region taken from secret; the credential
     * provider is given a lifetime of 5 * 60 * 60 = 18000.
     */
    public static CosXmlService newCosXmlServiceInstanse(Context context, CosSecret secret) {
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider("YOUR_SECRET_ID",
                "YOUR_SECRET_KEY",
                5 * 60 * 60);
        String region = secret.getRegion();
        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true)
                .builder();
        CosXmlService service = new CosXmlService(context, cosXmlServiceConfig, credentialProvider);
        return service;
    }

    /**
     * Uploads the local origin file to its full COS path and then, if there is a local cover path,
     * the cover to its cover path. The item is reported OK only after both succeed, and either
     * failure reports an error. Results reach the Handler keyed by origin path, which is how
     * handleMessage finds the item again.
     */
    public void uploadMediaObject(MediaFileInfo info) {
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        // A fresh TransferManager per call; the cover upload in the success callback reuses this
        // one.
        TransferManager transferManager = new TransferManager(mCosXmlService, transferConfig);
        String bucket = mSecret.getBucket();
        final String cosPath = info.getFull_path();
        final String srcPath = info.getOrigin_Path();

        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, cosPath, srcPath);

        // state: 1 = uploaded, 2 = failed
        COSXMLUploadTask uploadTask = transferManager.upload(putObjectRequest, null);
        uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                final String objectPath = info.getOrigin_cover_path();
                final String cosPath = info.getCover_path();
                // Without a cover, success of the main file alone completes the item.
                if (objectPath != null) {
                    COSXMLUploadTask coverTask = transferManager.upload(bucket, cosPath, objectPath, null);
                    coverTask.setCosXmlResultListener(new CosXmlResultListener() {
                        @Override
                        public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                            info.setState(1);
                            Message msg = Message.obtain();
                            msg.what = MSG_FILE_TRANSFER_OK;
                            msg.obj = info.getOrigin_Path();
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                            info.setState(2);
                            Message msg = Message.obtain();
                            msg.what = MSG_FILE_TRANSFER_ERROR;
                            msg.obj = info.getOrigin_Path();
                            mHandler.sendMessage(msg);
                        }
                    });
                } else {
                    info.setState(1);
                    Message msg = Message.obtain();
                    msg.what = MSG_FILE_TRANSFER_OK;
                    msg.obj = info.getOrigin_Path();
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                info.setState(2);
                Message msg = Message.obtain();
                msg.what = MSG_FILE_TRANSFER_ERROR;
                msg.obj = info.getOrigin_Path();
                mHandler.sendMessage(msg);
            }
        });


        uploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            // Throttling state lives in this listener, and each call creates a new one, so it
            // restarts for every file.
            private long mPercent = 0;
            private long mLastUpdateTime = 0;

            @Override
            public void onProgress(long progress, long max) {
                // Integer percent: 3 of 12 units uploaded gives 3 * 100 / 12 = 25.
                long percent = progress * 100 / max;
                if (percent != mPercent) {
                    long curTime = System.currentTimeMillis();
                    // Sends at most about once per second, but a change to 100 is always sent so
                    // the final value is not held back. A skipped value is not stored in mPercent,
                    // so it can still go out later.
                    if (percent == 100 || curTime - mLastUpdateTime > 1000L) {
                        mPercent = percent;
                        Message msg = Message.obtain();
                        msg.what = MSG_TRANSFER_PROGRESS;
                        Bundle bundle = new Bundle();
                        bundle.putString("path", info.getOrigin_Path());
                        bundle.putLong("progress", mPercent);
                        msg.setData(bundle);

                        mHandler.sendMessage(msg);
                        mLastUpdateTime = curTime;
                    }
                }
            }
        });
    }

    /**
     * Stores the list, resets the failure count, marks the task as a list upload and asks the
     * Handler to fetch a fresh secret. Uploads start only after the secret arrives and the service
     * is built, and only items in state 0 get uploaded.
     */
    public void uploadMediaObjects(ArrayList<MediaFileInfo> fileList) {
        mHandler.setFileList(fileList);
        mHandler.setCurTask(mHandler.TASK_UPLOAD_FILE_LIST);
        mHandler.sendEmptyMessage(MSG_REQUEST_COS_SECRET);
    }

    /**
     * Posts the user's token to the temporary-key endpoint; the proxy unwraps the BaseResponseData
     * envelope into a CosSecret. An error posts MSG_GET_COS_SECRET_FAIL, while a null secret ends
     * the chain with no message.
     */
    private Disposable requestCosSecret() {
        return EasyHttp.post(Api.getServer() + "/app/user/cosTmpKeys").headers("Authorization", ApplicationImpl.getApp().getToken())

                .execute(new CallBackProxy<BaseResponseData<CosSecret>, CosSecret>(new SimpleCallBack<CosSecret>() {
                    @Override
                    public void onError(ApiException e) {
                        mHandler.sendEmptyMessage(MSG_GET_COS_SECRET_FAIL);
                    }

                    @Override
                    public void onSuccess(CosSecret secret) {
                        if (secret == null) return;

                        XLog.d("requestCosSecret: ExpiredTime == " + secret.getExpiredTime() + "900");
                        long t = secret.getExpiredTime();
                        // Stores the expiry plus 900, e.g. 1000 becomes 1900, before the secret is
                        // kept and used.
                        secret.setExpiredTime((int) t + 900);
                        mSecret = secret;
                        // 请求成功后启动初始化cos服务
                        initCosService();
                    }
                }) {
                });


    }

    public void setCallback(FileTransferCallback callback) {
        mCallback = callback;
    }

    /**
     * Called on the Handler's thread with the batch outcome, the number of items finished so far,
     * and the current file's percent.
     */
    public interface FileTransferCallback {
        void onFileTransferred(boolean success);

        void onFileTransferNumChanged(int size);

        void onFileTransferrProgress(long progress);
    }

    private class MyHandler extends Handler {
        public final int TASK_UPLOAD_FILE_LIST = 0;
        public final int TASK_GET_PRE_SIGNED_URL = 1;
        private int mCurTask;
        /**
         * Grows by one each time a scan in MSG_TRANSFER_FILE_LIST passes an item in state 2; only
         * setFileList resets it.
         */
        private int failed = 0;
        private ArrayList<MediaFileInfo> mFileList;

        public void setFileList(ArrayList<MediaFileInfo> fileList) {
            mFileList = fileList;
            failed = 0;
        }

        public void setCurTask(int mCurTask) {
            this.mCurTask = mCurTask;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // state: 0 = not sent, 1 = uploaded, 2 = failed
            switch (msg.what) {
                case MSG_FILE_TRANSFER_OK:
                case MSG_FILE_TRANSFER_ERROR:
                    String fileOriPath = (String) msg.obj;
                    XLog.d("msg.what == " + msg.what + ", MSG_FILE_TRANSFER_ERROR==" + MSG_FILE_TRANSFER_ERROR + ", fileOriPath == " + fileOriPath);
                    int count = 0;
                    // Marks the item with the matching origin path and, in the same pass, counts
                    // items no longer in state 0. With four items of which two uploaded and one
                    // failed, the count is 3. mFileList must already be set by setFileList.
                    for (MediaFileInfo item : mFileList) {
                        if (item.getOrigin_Path() != null && item.getOrigin_Path().equals(fileOriPath)) {
                            int state = MSG_FILE_TRANSFER_OK == msg.what ? 1 : 2;
                            item.setState(state);
                        }
                        if (item.getState() != 0) {
                            count++;
                        }
                    }

                    if (mCallback != null) {
                        mCallback.onFileTransferNumChanged(count);
                    }
                    // Posting the next scan here is what moves the batch on to the next file.
                    sendEmptyMessage(MSG_TRANSFER_FILE_LIST);
                    break;
                case MSG_TRANSFER_FILE_LIST: {
                    boolean finish = true;
                    // Uploads only the first pending item and stops, so files go one at a time; a
                    // scan that finds none pending finishes the batch.
                    for (MediaFileInfo item : mFileList) {
                        if (item.getState() == 0) {
                            ///未发送,则发送
                            finish = false;
                            uploadMediaObject(item);
                            break;
                        } else if (item.getState() == 2) {
                            XLog.d("file transfer fail: " + item.getOrigin_Path());
                            failed++;
                        }
                    }
                    if (finish) {
                        XLog.d("transfer complete, failed == " + failed);
                        if (mCallback != null) {
                            // Success is reported only when no scan counted a failed item.
                            mCallback.onFileTransferred(failed == 0);
                        }
                    }
                }
                break;
                case MSG_TRANSFER_PROGRESS:
                    String path = msg.getData().getString("path");
                    Long progress = msg.getData().getLong("progress");
                    if (mCallback != null) {
                        mCallback.onFileTransferrProgress(progress);
                    }
                    break;
                case MSG_INIT_COS_SERVICE_OK:
                    // Only the list-upload task continues from here; any other task value stops
                    // once the service is built.
                    if (mCurTask == TASK_UPLOAD_FILE_LIST) {
                        sendEmptyMessage(MSG_TRANSFER_FILE_LIST);
                    }
                    break;
                case MSG_GET_COS_SECRET_FAIL:
                    // The batch ends here with a toast and no callback.
                    Tips.show("获取COS凭证失败！");
                    break;
                case MSG_REQUEST_COS_SECRET:
                    requestCosSecret();
                    break;
            }
        }
    }
}
