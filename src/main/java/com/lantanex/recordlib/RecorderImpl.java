/*
 * A SurfaceView that shows a live camera preview and records video, or audio, to an MP4 named by
 * timestamp in the public Movies directory. The constructors call init, which registers this view
 * as its own surface callback. When the surface appears, surfaceCreated starts the preview, or
 * hands the holder to an optional hook. startPreView chooses a camera id, computes the preview
 * rotation, opens the camera and builds the CamcorderProfile. start then configures a
 * MediaRecorder from that profile and this camera, so for video the preview must have run first.
 * stop ends the recording and either deletes the file or passes it to the media scanner, and
 * surfaceDestroyed stops recording and frees the recorder and camera.
 */
package com.lantanex.recordlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecorderImpl extends SurfaceView implements Recorder, SurfaceHolder.Callback {

    /**
     * Values for recorderType; the field starts at MEDIA_VIDEO and prepareRecord branches on it.
     */
    public static final int MEDIA_AUDIO = 0;
    public static final int MEDIA_VIDEO = 1;

    // 默认录制质量
    public static final int DEFAULT_RECORD_QUALITY = 5;

    private Context mContext;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Opened in startPreView and null while closed; it is unlocked for MediaRecorder during
     * recording and locked again in start.
     */
    private Camera mCamera;
    /**
     * Built in startPreView and read by prepareRecord; it stays null until a preview has been set
     * up.
     */
    private CamcorderProfile profile;
    //录制的开关
    private boolean isRecording;

    private MediaRecorder mMediaRecorder;
    private File targetDir;
    private File targetFile;

    /**
     * Null until start is first called; getRecordFilePath returns null in that case.
     */
    private String targetName = null;

    //预览角度
    private int mPreviewRotation = 90;

    // 0：后置摄像头， 1:前置摄像头
    private int cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
    // 记录的类型 0:语音，1：视频
    private int recorderType = MEDIA_VIDEO;

    // 屏幕方向，默认0 竖向
    private int mScreenOrientation = 0;
    // 录制质量
    private int mRecordQuality = DEFAULT_RECORD_QUALITY;
    // 码流
    private int mBitRate = 0;



    /**
     * Every constructor stores the context and calls init, so subclasses run their own setup after
     * the surface callback is registered.
     */
    public RecorderImpl(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public RecorderImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public RecorderImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }


    @Override
    public void init() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);
        // Output directory only; nothing here creates it.
        targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Closing the camera and clearing mCamId makes startPreView choose the camera again and
     * recompute the rotation with the new orientation; the value also picks the orientation hint
     * in prepareRecord.
     */
    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;

        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mCamId = -1;
        startPreView(mSurfaceHolder);
    }

    /**
     * Read only in startPreView, so a new quality takes effect the next time the preview is set
     * up.
     */
    public void setDefaultRecordQuality(int recordQuality){
        mRecordQuality = recordQuality;
    }

    /**
     * Used only when mCamId is -1, that is on the next camera selection.
     */
    public void setCameraDefaultFacing(int cameraFacing){
        cameraPosition = cameraFacing;
    }

    /**
     * Values of 0 or less keep the profile's own bit rate.
     */
    public void setBitRate(int bitRate){
        mBitRate = bitRate;
    }


    @Override
    public void start() {
        //以时间戳拼接文件名
        DateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        targetName = formatter.format(curDate) + ".mp4";
        // Starting while already recording ends the current file first, then records into a new
        // timestamped file.
        if (isRecording()) {
            try {
                mMediaRecorder.stop(); // stop the recording
            } catch (Exception e) {
                targetFile.delete();
            }
            release();
            // prepareRecord unlocked the camera for MediaRecorder, so it is locked back to this
            // process before recording again.
            mCamera.lock();
            isRecording = false;
            // isRecording is now false, so this call takes the else branch.
            start();
        } else {
            startRecordThread();
        }
    }

    @Override
    public void stop(boolean isComplete) {
        if (isRecording()) {
            isRecording = false;
            try {
                mMediaRecorder.stop();
                // An incomplete recording is deleted; a complete one is announced to the media
                // scanner so it shows up in media apps.
                if (!isComplete && targetFile.exists()) {
                    targetFile.delete();
                } else {
                    flushDCIM();
                }

            } catch (Exception e) {
                e.printStackTrace();
                targetFile.delete();
            } finally {
                release();
            }
        }
    }

    private void flushDCIM() {
        Uri uri = Uri.fromFile(targetFile);
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void release() {
        if (mMediaRecorder != null) {
            // Reset before release, and the field is nulled so later calls do nothing.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Runs on the caller's thread; isRecording becomes true only after MediaRecorder.start
     * succeeds, and on failure the recorder is freed.
     */
    private void startRecordThread() {
        if (prepareRecord()) {
            try {
                mMediaRecorder.start();
                isRecording = true;
            } catch (RuntimeException e) {
                release();
            }

        }
    }

    private boolean prepareRecord() {
        try {
            mMediaRecorder = new MediaRecorder();
            if (this.recorderType == MEDIA_VIDEO) {
                // The camera must be unlocked before MediaRecorder can take it over through
                // setCamera.
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // setProfile applies the profile's output format, encoders, frame size and bit
                // rates, so it comes after the sources are set.
                mMediaRecorder.setProfile(profile);
                // Orientation 0 records with hint 0; any other value records with hint 90.
                if (mScreenOrientation == 0) {
                    mMediaRecorder.setOrientationHint(0);
                } else {
                    mMediaRecorder.setOrientationHint(90);
                }


            } else if (recorderType == MEDIA_AUDIO) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }

            // Depends on targetName, which start sets before calling here.
            targetFile = new File(targetDir, targetName);

            mMediaRecorder.setOutputFile(targetFile.getPath());
            mMediaRecorder.prepare();

            return true;
        } catch (Exception e) {
            release();
            e.printStackTrace();
        }
        return false;
    }

    public boolean isRecording() {
        return isRecording;
    }


    public String getRecordFilePath() {
        if (targetName == null) {
            return null;
        }
        return this.targetDir + "/" + targetName;
    }


    /**
     * -1 means no camera chosen yet; openCamera fills it in and setScreenOrientation and
     * switchCamera reset it.
     */
    int mCamId = -1;

    private void openCamera() {
        if (mCamId < 0) {
            CameraInfo cameraInfo = new CameraInfo();
            int numCameras = Camera.getNumberOfCameras();
            int frontCameraId = -1;
            int backCameraId = -1;
            // Stops at the first camera whose facing matches the wanted one, keeping the last id
            // seen of the other facing as a fallback.
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                    if (cameraPosition == CameraInfo.CAMERA_FACING_BACK) {
                        break;
                    }
                } else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                    if (cameraPosition == CameraInfo.CAMERA_FACING_FRONT) { // 找到需要的前置摄像头
                        break;
                    }
                }
            }

            // Example: wanting the front camera on a device whose only camera is back-facing at
            // index 0 gives mCamId 0 through backCameraId. If no camera reports either facing,
            // index 0 is used.
            if (cameraPosition == CameraInfo.CAMERA_FACING_FRONT) {
                if (frontCameraId != -1) {
                    mCamId = frontCameraId;
                } else if (backCameraId != -1) {
                    mCamId = backCameraId;
                } else {
                    mCamId = 0;
                }

            } else if (cameraPosition == CameraInfo.CAMERA_FACING_BACK) {
                if (backCameraId != -1) {
                    mCamId = backCameraId;
                } else if (frontCameraId != -1) {
                    mCamId = frontCameraId;
                } else {
                    mCamId = 0;
                }
            }
        }

    }

    public void startPreView(SurfaceHolder holder) {

        // The id is chosen first, because setPreviewOrientation reads mCamId and Camera.open needs
        // it.
        if (mCamera == null) {
            openCamera();
            setPreviewOrientation(mScreenOrientation);
            mCamera = Camera.open(mCamId);
        }

        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.setDisplayOrientation(mPreviewRotation);

                Camera.Parameters parameters = mCamera.getParameters();

                parameters.getSupportedPreviewSizes();

                //  录制参数
                profile = CamcorderProfile.hasProfile(mCamId, mRecordQuality)
                        ? CamcorderProfile.get(mCamId, mRecordQuality) : CamcorderProfile.get(mRecordQuality);
                // The container is forced to MPEG-4 whatever the profile holds.
                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;

                if (mBitRate > 0){
                    profile.videoBitRate = mBitRate;
                }

                // The parameters are written back as read.
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreView() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Flips the wanted facing and reopens. Example: front becomes back, and any value other than
     * front becomes front.
     */
    public void switchCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mCamId = -1;
        cameraPosition = (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        startPreView(mSurfaceHolder);
    }

    /**
     * 获取屏幕旋转角度
     *
     * @return 屏幕旋转角度 0， 90， 180， 270，(失败返回-1)
     */
    private int getRotateDeg() {
        try {
            // A context that is not an Activity throws here and the method returns -1.
            Activity activity = (Activity) getContext();
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    return 0;
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置角度
     *
     * @param screenOrientation 屏幕方向 0 或 1
     */
    public void setPreviewOrientation(int screenOrientation) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(mCamId, info);
        int degrees = getRotateDeg();
        // Example for orientation 1: a front camera with orientation 270 gives 270, then (360 -
        // 270) % 360 = 90.
        if (screenOrientation == 1) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mPreviewRotation = info.orientation % 360;
                mPreviewRotation = (360 - mPreviewRotation) % 360; // compensate the mirror
            } else { // back-facing
                mPreviewRotation = (info.orientation + 360) % 360;
            }
        } else if (screenOrientation == 0) {
            // Example for orientation 0: a front camera with orientation 0 gives (0 - 90) % 360 =
            // -90 in Java, then (360 + 90) % 360 = 90; a back camera with orientation 90 gives
            // 180.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mPreviewRotation = (info.orientation - 90) % 360;
                mPreviewRotation = (360 - mPreviewRotation) % 360; // compensate the mirror
            } else { // back-facing
                mPreviewRotation = (info.orientation + 90) % 360;
            }
        }

        // A positive display rotation reduces the result modulo that angle; a rotation of 0, or
        // the -1 failure value, leaves it as it is.
        if (degrees > 0) {
            mPreviewRotation = mPreviewRotation % degrees;
        }

    }

    private int[] getOptimalSize(List<Camera.Size> previewSize, int width, int height) {
        float sh = width;
        float swap;
        float sv = height;
        float st = sh / sv;

        int sizeIndex = 0;
        float min = Math.abs((float) previewSize.get(sizeIndex).height / previewSize.get(sizeIndex).width - st);
        for (int i = 1; i < previewSize.size(); i++) {
            swap = Math.abs((float) previewSize.get(i).height / previewSize.get(i).width - st);
            if (min > swap) {
                min = swap;
                sizeIndex = i;
            }
        }
        return new int[]{previewSize.get(sizeIndex).width, previewSize.get(sizeIndex).height};
    }

    /**
     * Releases the camera without stopping the preview first, unlike stopPreView.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
        // With a hook set, the preview is not started here; the hook gets the holder instead.
        if (mSurfaceCreatedCb != null){
            mSurfaceCreatedCb.onCameraSurfaceCreated(holder);
        }else {
            startPreView(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recording is stopped first and kept as complete. The camera is then released.
        stop(true);
        // release checks for null, so it does nothing if stop has already freed the recorder.
        release();
        releaseCamera();

    }

    /**
     * Optional hook that replaces the automatic preview start in surfaceCreated.
     */
    private SurfaceCreatedCallBack mSurfaceCreatedCb = null;

    public void setSurfaceCreatedCallBack(SurfaceCreatedCallBack cb){
        mSurfaceCreatedCb = cb;
    }

    public interface SurfaceCreatedCallBack{
        void onCameraSurfaceCreated(SurfaceHolder holder);
    }

}
