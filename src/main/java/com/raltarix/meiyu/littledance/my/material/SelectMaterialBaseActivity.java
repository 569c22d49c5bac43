/*
 * Base activity for screens that pick materials: it opens the music play dialog for a material and
 * keeps the current selection. While the activity is resumed, a broadcast receiver listens for
 * four media playback actions and forwards each action, with its resId, to
 * mMaterialPlayStateChangeCallback, which subclasses set. The selection is one static list,
 * toggled per res_id by onMaterialItemSelect, read through getSelectedList and cleared when any
 * such activity is destroyed.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.view.MusicPlayDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectMaterialBaseActivity extends BaseActivity implements
        MusicPlayControlCallback, MaterialSelectCallback {
    /**
     * A single dialog instance is created in onCreate and reused for every panel shown.
     */
    protected MusicPlayDialog mMusicPlayDialog;
    private IntentFilter mIntentFilter;
    protected MaterialPlayBroadcastReceiver mMaterialPlayBroadcastReceiver = new MaterialPlayBroadcastReceiver();
    protected MaterialPlayStateChangeCallback mMaterialPlayStateChangeCallback;
    /**
     * Static, so one list is shared by every instance of this class and its subclasses.
     */
    protected static List<MaterialInfo> mSelectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        mMusicPlayDialog = new MusicPlayDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration happens in onResume and removal here, so playback broadcasts are delivered
        // only while the activity is in the foreground.
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        // Clearing here empties the shared selection for every screen that uses it.
        mSelectList.clear();
        super.onDestroy();
    }

    @Override
    public void onShowControlPanel(MaterialInfo materialInfo) {
        Bundle args = new Bundle();
        // The arguments are replaced on the same dialog each time, so the dialog shows whichever
        // material was tapped last.
        args.putString("level", materialInfo.getType_name());
        args.putSerializable("materialInfo", materialInfo);
        mMusicPlayDialog.setArguments(args);

        mMusicPlayDialog.show(getSupportFragmentManager(), "musicPlay");
    }

    private void registerBroadcastReceiver() {
        // A new filter is built on every resume.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_end");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_start");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_stop");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_pause");
        registerReceiver(mMaterialPlayBroadcastReceiver, mIntentFilter);
    }

    public void unregisterBroadcastReceiver() {
        unregisterReceiver(mMaterialPlayBroadcastReceiver);
    }

    class MaterialPlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the broadcast carries no resId.
            int curResId = intent.getIntExtra("resId", -1);
            if (null != mMaterialPlayStateChangeCallback) {
                mMaterialPlayStateChangeCallback.onMaterialPlayStateChanged(intent.getAction(), curResId);
            }
        }
    }

    // Toggles the material in the selection: removes it if present, otherwise adds it
    @Override
    public void onMaterialItemSelect(MaterialInfo mMaterialInfo) {
        boolean inList = false;
        // Walking backwards lets remove(i) run without skipping the next element, and every entry
        // with the same res_id is removed. For example, ids [3, 5, 3] toggled with 3 leave [5].
        for (int i = mSelectList.size() - 1; i >= 0; i--) {
            if (mSelectList.get(i).getRes_id() == mMaterialInfo.getRes_id()) {
                mSelectList.remove(i);
                inList = true;
            }
        }
        if (!inList) {
            mSelectList.add(mMaterialInfo);
        }
    }

    public static List<MaterialInfo> getSelectedList() {
        // Returns the live static list, so callers see later toggles and the clear in onDestroy.
        return mSelectList;
    }
}
