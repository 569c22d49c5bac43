/*
 * Shows a homework post's media files in a swipeable banner, with the poster's nickname, avatar,
 * text and time taken from the MediaBanner passed under "BannerInfo". In edit mode ("isEditModel"
 * true) the right button is visible only on image pages and opens ImageEditorActivity for the
 * current file. A frame captured from the video player arrives through onCapPicture, is posted to
 * MyHandler and opens the same editor. When the editor answers with ACTIVITY_EDIT_IMAGE_RESULT,
 * the edited image path is handed back to this activity's caller and the screen closes. Touch
 * dispatch turns banner swiping off while a gesture is on the player.
 */
package com.raltarix.meiyu.littledance.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HmwkPlayerActivity extends BaseActivity implements View.OnClickListener, NormalPlayerView.OnSuperPlayerViewCallback {

    /**
     * Message code shared by onCapPicture, which sends it, and MyHandler, which acts only on this
     * value.
     */
    public static final  int MSG_IMAGE_CAPTURED_OK = 0x1020;

    /**
     * Request code for the editor; onActivityResult ignores results that carry any other code.
     */
    public static final int ACTIVITY_EDIT_IMAGE_REQ = 0x1022;


    private Banner           banner;
    private HmwkViewerAdapter adapter;

    private TextView     tvRight;
    private MediaBanner  bannerInfo;
    private boolean      editable;
    /**
     * Index of the last page reported by onPageSelected.
     */
    private int          page      = 0;
    /**
     * Banner item that was current at the last ACTION_DOWN, kept for the whole gesture so MOVE
     * events are tested against the same page's player even while the banner scrolls; it is -1
     * until the first touch.
     */
    private int touchDownPage = -1;

    private MyHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_hmwk_player);

        mHandler = new MyHandler(this);
        banner = findViewById(R.id.banner);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setOnClickListener(this);

        // Both this extra and its fields are read straight away below, so the caller must always
        // supply "BannerInfo".
        bannerInfo = getIntent().getParcelableExtra("BannerInfo");
        editable = getIntent().getBooleanExtra("isEditModel", false);

        TextView tvNickname = findViewById(R.id.tv_nickname);
        tvNickname.setText(bannerInfo.getNickname());

        ImageView ivAvatar = findViewById(R.id.iv_avatar);
        GlideUtils.getInstance().loadRoundAvatar(this, bannerInfo.getAvatar(), ivAvatar);

        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(bannerInfo.getContent());

        TextView tvTime = findViewById(R.id.tv_create_time);
        tvTime.setText(bannerInfo.getCtime());


        initBanner();

        // Sets the edit button for start position 0 chosen in initBanner; later pages are handled
        // by onPageSelected.
        enableEditButton(0);
    }

    @Override
    protected void onDestroy() {
        // Stops playback held by the adapter before the activity is torn down.
        if (adapter != null) {
            adapter.setVideoStop();
        }
        super.onDestroy();
    }

    private void initBanner() {
        adapter = new HmwkViewerAdapter(this, bannerInfo.getFiles());
        adapter.setSuperPlayerCallback(this);

        // Looping is off here and in isAutoLoop, so the banner's current item can be used directly
        // as an index into bannerInfo.getFiles(), as onClick does.
        banner.setAdapter(adapter,false)
                .setStartPosition(0)
                .isAutoLoop(false)
                .setIndicator(new CircleIndicator(this))
                .setIndicatorNormalColor(getResources().getColor(R.color.indicatorNormalColor))
                .setIndicatorSelectedColor(getResources().getColor(R.color.indicatorSelectedColor));
        banner.addBannerLifecycleObserver(this);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                page = position;
                enableEditButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /*
     * While a down/move gesture is on the player of the page touched first,
     * banner swiping is disabled so the player gets the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownPage = banner.getCurrentItem();
        }

        // On DOWN and MOVE the adapter decides whether the event lies on the player of
        // touchDownPage, and swiping is off while it does; UP, CANCEL and every other action turn
        // swiping back on so the next gesture starts enabled.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            boolean res = adapter.isTouchedPlayer(touchDownPage, ev);
            banner.setUserInputEnabled(!res);
        } else {
            banner.setUserInputEnabled(true);
        }

        // The event is always passed on, so the banner and the player still receive it whichever
        // way the flag was set.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_right) {
            ArrayList<MediaFileInfo> list = bannerInfo.getFiles();
            // An empty file list leaves the button without effect; otherwise the current banner
            // item picks the file.
            if (list.size() > 0) {
                int currentItem = banner.getCurrentItem();
                String path = list.get(currentItem).getFull_path();
                showImageEditor(path);
            }
        }
    }

    private void showImageEditor(String path) {
        Intent intent = new Intent();
        intent.putExtra("url", path);
        intent.setClass(this, ImageEditorActivity.class);
        startActivityForResult(intent, ACTIVITY_EDIT_IMAGE_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_EDIT_IMAGE_REQ) {
            // Any other result code, such as a cancel, leaves this screen open.
            if (resultCode == ImageEditorActivity.ACTIVITY_EDIT_IMAGE_RESULT) {
                if (data == null) {
                    return;
                }
                String path   = data.getStringExtra("ImagePath");
                // The launching Intent is reused, so the result carries its original extras as
                // well as "ImagePath".
                Intent intent = getIntent();
                intent.putExtra("ImagePath", path);
                setResult(resultCode, intent);
                finish();
            }

        }
    }

    private void enableEditButton(int position) {
        boolean isImage = bannerInfo.isImage(position);
        if (editable && isImage) {
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCapPicture(String strPicUrl) {
        // Captures are ignored when the URL is empty or the screen is not in edit mode; the editor
        // is opened from the handler's message loop rather than inside the player callback.
        if (!TextUtils.isEmpty(strPicUrl) && editable) {
            Message message = mHandler.obtainMessage();
            message.what = MSG_IMAGE_CAPTURED_OK;
            message.obj = strPicUrl.toString();
            mHandler.sendMessage(message);
        }
    }

    /**
     * Player events other than a capture do nothing on this screen.
     */
    @Override
    public void onPlayModeChanged() {

    }

    @Override
    public void onStartPlaying() {

    }

    @Override
    public void onCurPosition(int msec) {

    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onFirstIFrameArrived() {

    }

    @Override
    public void onClickSmallReturnBtn() {

    }

    @Override
    public void onRequestPerm(String permission) {

    }

    @Override
    public void setPlayDevice(ClingDevice device) {

    }

    @Override
    public void setPauseDevice() {

    }

    @Override
    public void setResumeDevice() {

    }

    @Override
    public void setStopDevice() {

    }

    @Override
    public void setSearchDevice() {

    }

    @Override
    public void setCancelSearchDevice() {

    }

    @Override
    public void setChangeVolume(boolean isUp) {

    }

    /**
     * Holds the activity weakly so a queued message does not keep it alive; a message that arrives
     * after the activity is gone is dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }
            // The cast relies on the handler being built with this activity, as onCreate does.
            HmwkPlayerActivity activity = (HmwkPlayerActivity) reference.get();
            if (activity == null) {
                return;
            }

            if (msg.what == MSG_IMAGE_CAPTURED_OK) {
                activity.showImageEditor((String) msg.obj);
            }
        }
    }
}
