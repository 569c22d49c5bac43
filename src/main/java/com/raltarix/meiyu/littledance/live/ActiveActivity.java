/*
 * Shows an event detail page and plays its live stream. The id comes from the intent extras,
 * ActiveViewModel fetches the detail, and updateStatus fills the texts, cover and image list and
 * stores the stream url and share fields. Tapping the play icon swaps the not-started panel for
 * NormalPlayerView and starts the stream. The player's casting callbacks forward to
 * BaseTvControlActivity methods, and the base class's set*UI hooks forward back to the player
 * view. The lifecycle methods resume, pause and release the player. The share dialog sends a
 * webpage request through the WeChat SDK or shares to QQ, whose results return through
 * onActivityResult to one listener.
 */
package com.raltarix.meiyu.littledance.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.liteav.demo.superplayer.NormalPlayerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseTvControlActivity;
import com.raltarix.meiyu.littledance.live.model.LiveDetailData;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.ShareDialog;

import java.util.List;

public class ActiveActivity extends BaseTvControlActivity implements NormalPlayerView.OnSuperPlayerViewCallback, View.OnClickListener {
    /**
     * Stays 0 when there are no extras or no "id" key, and requestData is still called with it.
     */
    private int mDetailId = 0;
    private ActiveViewModel mViewModel;
    private NormalPlayerView mSuperPlayerView;
    private RelativeLayout mLiveNoStart;
    private ImageView mCoverIv;
    private ImageView mPlayIv;
    /**
     * Set from the detail's live url; null or empty blocks playback in onClick.
     */
    private String videoUrl;
    private TextView mHintTv;
    private TextView mTitleTv;
    private TextView mViewCountTv;
    private TextView mDateTv;
    private TextView mMainTv;
    private TextView mSubTv;
    private TextView mDescTv;
    private RecyclerView mRv;
    private ImageAdapter mAdapter;
    /**
     * Kept so hideShareDialog can dismiss it, including from onDestroy.
     */
    private ShareDialog mShareDialog;
    /**
     * mShareUrl, mName and mDesc are null until the first detail arrives and "" afterwards when
     * the detail lacks them.
     */
    private String mShareUrl;
    private Tencent mTencent;
    private String mName;
    private String mDesc;
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, false, android.R.color.black);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_active);
        // The third argument false turns off the SDK's app signature check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Order matters: initData sets mDetailId before initViewModel requests it, and initView
        // finds mRv before initAdapter attaches to it.
        initData();
        initView();
        initAdapter();
        initViewModel();
    }

    @Override
    public void setTvConnectUI() {
        mSuperPlayerView.setConnectUI();
    }

    @Override
    public void setTvPlayUI() {
        mSuperPlayerView.setPlayingUI();
    }

    @Override
    public void setTvPauseUI() {
        mSuperPlayerView.setPauseUI();
    }

    @Override
    public void setDeviceList(List<ClingDevice> deviceList) {
        mSuperPlayerView.setDeviceList(deviceList);
    }

    @Override
    public void setTvErrorUI(int erroCode) {
        // Only code -1 switches the player to its error UI; other codes are ignored.
        if (erroCode == -1) {
            mSuperPlayerView.setErrorUI();
        }
    }

    private void initAdapter() {
        mAdapter = new ImageAdapter();
        mRv.setAdapter(mAdapter);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ActiveViewModel.class);
        mViewModel.getLiveData().observe(this, new Observer<LiveDetailData>() {
            @Override
            public void onChanged(LiveDetailData i) {
                // A null detail is ignored, so the views keep their earlier contents.
                if (i == null) {
                    return;
                }
                updateStatus(i);
            }
        });
        mViewModel.requestData(mDetailId);
    }

    private void updateStatus(LiveDetailData i) {
        // Only status 1 makes the play icon visible; values outside 0 to 3 leave the hint text
        // unchanged.
        int status = i.getStatus();
        switch (status) {
            case 0:
                mHintTv.setText("\u6d3b\u52a8\u672a\u5f00\u59cb\uff0c\u656c\u8bf7\u671f\u5f85");
                break;
            case 1:
                mHintTv.setText("\u76f4\u64ad\u8fdb\u884c\u4e2d\uff0c\u656c\u8bf7\u89c2\u770b");
                mPlayIv.setVisibility(View.VISIBLE);
                break;
            case 2:
                mHintTv.setText("\u76f4\u64ad\u672a\u5f00\u59cb\uff0c\u656c\u8bf7\u671f\u5f85");
                break;
            case 3:
                mHintTv.setText("\u6d3b\u52a8\u5df2\u7ed3\u675f\uff0c\u611f\u8c22\u5173\u6ce8");
                break;
            default:
                break;
        }
        // A missing cover becomes "" rather than null before it is handed to GlideUtils.
        String imgUrl = i.getCover() == null ? "" : i.getCover();
        GlideUtils.getInstance().loadImage(this, imgUrl, mCoverIv);
        videoUrl = i.getLive_url();
        mName = i.getName() == null ? "" : i.getName();
        mDesc = i.getDescription() == null ? "" : i.getDescription();
        mShareUrl = i.getShare_url() == null ? "" : i.getShare_url();

        mTitleTv.setText(mName);
        mDateTv.setText(String.format("\u6d3b\u52a8\u65e5\u671f:%s ~ %s", i.getStart_time(), i.getEnd_time()));

        // The label prefix is added only when a company is present; otherwise the text view is
        // cleared. The sponsor line below follows the same rule.
        String main = i.getCompany() == null ? "" : "\u4e3b\u529e\u5355\u4f4d:" + i.getCompany();
        mMainTv.setText(main);

        String sub = i.getHelp_company() != null ? "\u627f\u529e\u5355\u4f4d:" + i.getHelp_company() : "";
        mSubTv.setText(sub);

        mDescTv.setText(mDesc);

        mViewCountTv.setText(String.valueOf(i.getView_count()));

        // Replaces the list shown by the adapter with this detail's images.
        mAdapter.setNewInstance(i.getImages());
    }

    private void initView() {
        mSuperPlayerView = (NormalPlayerView) findViewById(R.id.super_player_view);
        mSuperPlayerView.setPlayerViewCallback(this);
        mLiveNoStart = findViewById(R.id.rl_live_not_start);
        mCoverIv = findViewById(R.id.img_cover);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_share).setOnClickListener(this);
        mPlayIv = findViewById(R.id.img_play);
        mPlayIv.setOnClickListener(this);
        mHintTv = findViewById(R.id.tv_hint);
        mTitleTv = findViewById(R.id.tv_title);
        mViewCountTv = findViewById(R.id.tv_view_count);
        mDateTv = findViewById(R.id.tv_date);
        mMainTv = findViewById(R.id.tv_main);
        mSubTv = findViewById(R.id.tv_sub);
        mDescTv = findViewById(R.id.tv_desc);
        mRv = findViewById(R.id.recycler_view);
        mRv.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mDetailId = b.getInt("id", 0);
        }
    }

    /**
     * The same uri goes to the local player and to setPlayUrl; name becomes the player title, and
     * onClick passes "".
     */
    private void playVideo(String uri, String name) {
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = name;
        model.url = uri;
        mSuperPlayerView.playWithModel(model);
        setPlayUrl(uri);
        ApplicationImpl.stopAudioMaterialPlay(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only INIT and PAUSE states are resumed; any other state is left as it is.
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.INIT || mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            XLog.d("onResume state :" + mSuperPlayerView.getPlayerState());
            // 开始播放
            mSuperPlayerView.onResume();
        }

        // The immersive full-screen flags are set again on every resume, because leaving the
        // activity can reset the window's system UI flags.
        if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            View decorView = getWindow().getDecorView();
            if (decorView == null) {
                return;
            }
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XLog.d("onPause state :" + mSuperPlayerView.getPlayerState());
        // In FLOAT mode the player keeps running while the activity is paused.
        if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            // 暂停播放
            mSuperPlayerView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XLog.d("onDestroy state :" + mSuperPlayerView.getPlayerState());
        // 释放播放器
        releasePlayer();
        // Dismisses an open share dialog so it is not left attached to a destroyed activity.
        hideShareDialog();
    }

    private void releasePlayer() {
        mSuperPlayerView.resetPlayer();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving depends on the player view's onBack.
        mSuperPlayerView.onBack();
    }

    @Override
    public void onStartPlaying() {
        // 开始播放
    }

    @Override
    public void onPlayEnd() {
        // 播放结束
    }

    @Override
    public void onCapPicture(String filePath) {
        // 截图文件路径
    }

    @Override
    public void onCurPosition(int pos) {
        // 当前进度
    }

    @Override
    public void onFirstIFrameArrived() {
        // 第一帧
    }

    @Override
    public void onPlayError() {
        // 播放错误
    }

    @Override
    public void onPlayModeChanged() {
        // 播放模式切换
    }

    @Override
    public void onRequestPerm(String perm) {
        // 请求权限
    }

    @Override
    public void onClickSmallReturnBtn() {
        // 点击小播放模式时的返回按钮
        finish();
    }

    @Override
    public void setSearchDevice() {
        searchDevice();
    }

    @Override
    public void setCancelSearchDevice() {
        cancelSearchDevice();
    }

    @Override
    public void setPlayDevice(ClingDevice device) {
        // mName is the title sent with the device playback, "" once a detail without a name has
        // loaded.
        playDevice(device, mName);
    }

    @Override
    public void setResumeDevice() {
        resumeDevice();
    }

    @Override
    public void setPauseDevice() {
        pauseDevice();
    }

    @Override
    public void setStopDevice() {
        stopDevice();
    }

    @Override
    public void setChangeVolume(boolean volumeOn) {
        setVolume(volumeOn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_play:
                // Without a url the not-started panel stays visible and only a tip is shown.
                if (TextUtils.isEmpty(videoUrl)) {
                    Tips.show("\u76f4\u64ad\u89c6\u9891\u4e22\u5931\u4e86");
                    return;
                }
                mLiveNoStart.setVisibility(View.GONE);
                mSuperPlayerView.setVisibility(View.VISIBLE);
                playVideo(videoUrl, "");
                break;
            case R.id.img_share:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        mShareDialog = new ShareDialog(this);
        mShareDialog.setCallback(new ShareDialog.SelectCallback() {
            @Override
            public void select(int type) {
                // The dialog is dismissed before sharing. Type 1 sends scene 0, type 2 sends scene
                // 1, and any other type goes to QQ.
                hideShareDialog();
                if (type == 1) {
                    share(0);
                } else if (type == 2) {
                    share(1);
                } else {
                    onQQShare();
                }
            }
        });
        mShareDialog.show();
    }

    private void hideShareDialog() {
        if (mShareDialog != null) {
            mShareDialog.dismiss();
            mShareDialog = null;
        }
    }

    /**
     * One listener serves both shareToQQ and onActivityResultData; only errors produce a tip, with
     * a null message shown as "".
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {
            String errorStr = uiError.errorMessage == null ? "" : uiError.errorMessage;
            Tips.show("\u5206\u4eab\u51fa\u9519\u4e86\uff1a" + errorStr);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int code) {

        }
    };

    private void onQQShare() {
        Bundle params = new Bundle();
        params.putString("title", "\u5353\u5c0f\u821e");
        params.putString("targetUrl", mShareUrl);
        params.putString("appName", "\u5353\u5c0f\u821e");
        // With no Tencent instance the share is skipped silently.
        if (mTencent == null) {
            return;
        }
        mTencent.shareToQQ(this, params, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity result to the Tencent SDK, which reports the QQ share outcome to
        // listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    private void share(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mName;
        msg.description = mDesc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // "webpage" followed by the current milliseconds, so repeated shares get distinct
        // transaction ids.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = type;//1为朋友圈，0为好友,2收藏
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
