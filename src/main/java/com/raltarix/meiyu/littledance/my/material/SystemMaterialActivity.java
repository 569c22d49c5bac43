/*
 * Shows the full list of one material kind, chosen by the "type" extra. It adds the matching
 * image, music or video browse fragment to fragment_container and sets the title text. For music
 * it listens for playback broadcasts while resumed and forwards each one to the music fragment as
 * a state code with the resource id. The music fragment calls back onShowControlPanel, which fills
 * and shows the shared MusicPlayDialog. Registration in onCreate and onResume is guarded by
 * mReceiverRegistered, and onPause unregisters.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.view.MusicPlayDialog;

public class SystemMaterialActivity extends BaseActivity implements View.OnClickListener, MusicPlayControlCallback {
    /**
     * Holds a MediaItemType ordinal read from the intent and compared against the enum's ordinals
     * throughout.
     */
    private int mMaterialType;//参考：MediaFileInfo.MediaItemType
    private int mMusicTypeId;
    private TextView tvTitle;
    private MusicPlayDialog mMusicPlayDialog;
    private SystemMusicMaterialBrowseFragment mMusicFragment;

    /**
     * Created once with the activity and reused across each register and unregister cycle.
     */
    private materialPlayBroadcastReceiver mMaterialPlayBroadcastReceiver = new materialPlayBroadcastReceiver();
    private IntentFilter mIntentFilter;
    /**
     * Guards against registering the same receiver twice, because both onCreate and onResume call
     * register.
     */
    private boolean mReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" extra falls back to 0, which is then compared against the enum
        // ordinals.
        mMaterialType = getIntent().getIntExtra("type", 0);
        // A missing category id becomes -1. The value is passed unchanged to the music fragment.
        mMusicTypeId = getIntent().getIntExtra("musicTypeId", -1);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.system_material_activity);
        if (mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal()) {
            // Only audio mode listens for playback broadcasts, and the flag makes the following
            // onResume registration a no-op.
            registerBroadcastReceiver();
        }
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal()) {
            // Stops receiving playback broadcasts while paused. onResume registers again.
            unregisterBroadcastReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal()) {
            registerBroadcastReceiver();
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A single dialog serves every control-panel request, and its arguments are replaced
        // before each show.
        mMusicPlayDialog = new MusicPlayDialog();

        tvTitle = findViewById(R.id.tv_title);
        if (mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE.ordinal()) {
            SystemImageMaterialBrowseFragment materialFragment = new SystemImageMaterialBrowseFragment(false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, materialFragment)
                    .commit();
            tvTitle.setText("图片");
        } else if (mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal()) {
            // Kept in a field because the receiver forwards playback state to this fragment.
            mMusicFragment = new SystemMusicMaterialBrowseFragment(mMusicTypeId, false);
            mMusicFragment.setOnMusicPlayControlCallback(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mMusicFragment)
                    .commit();
            tvTitle.setText("音乐");
        } else if (mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO.ordinal()) {
            SystemVideoMaterialBrowseFragment materialFragment = new SystemVideoMaterialBrowseFragment(false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, materialFragment)
                    .commit();
            tvTitle.setText("视频");
        }
    }

    /**
     * 注册广播，在使用时注册
     */
    private void registerBroadcastReceiver() {
        // Returns early when already registered, so a second call from onResume adds nothing.
        if (mReceiverRegistered) {
            return;
        }
        //注册广播接收者：播放结束、播放开始、播放停止、播放暂停通知
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_end");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_start");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_stop");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_pause");
        registerReceiver(mMaterialPlayBroadcastReceiver, mIntentFilter);//注册
        mReceiverRegistered = true;
    }

    /**
     * 在不使用时需要解除广播注册
     */
    public void unregisterBroadcastReceiver() {
        unregisterReceiver(mMaterialPlayBroadcastReceiver);
        // Clearing the flag lets the next registerBroadcastReceiver call register again.
        mReceiverRegistered = false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
    }

    @Override
    public void onShowControlPanel(MaterialInfo musicInfo) {
        Bundle bundle = new Bundle();
        // The item's type name goes in as "level", and the whole MaterialInfo is passed as a
        // Serializable for the dialog.
        bundle.putString("level", musicInfo.getType_name());
        bundle.putSerializable("materialInfo", musicInfo);
        mMusicPlayDialog.setArguments(bundle);
        mMusicPlayDialog.show(getSupportFragmentManager(), "musicPlay");
    }

    class materialPlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The resource id defaults to -1 when the broadcast carries none.
            int resId = intent.getIntExtra("resId", -1);
            // The start action forwards code 101, and end, stop or pause forward code 103. Any
            // other action is ignored.
            if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_start")) {
                //收到播放开始的广播
                mMusicFragment.updateMusicPlayState(101, resId);
            } else if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_end") ||
                    intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_stop") ||
                    intent.getAction().equals("com_raltarix_meiyu_littledance_media_pause")) {
                //收到播放结束、停止或暂停的广播
                mMusicFragment.updateMusicPlayState(103, resId);
            }
        }
    }
}
