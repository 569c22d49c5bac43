/*
 * Hosts two pages in a ViewPager, the system material overview at index 0 and the user's own
 * materials at index 1, with two text tabs above it kept in step with the pager. Tab taps and page
 * swipes both go through selectMaterialTag, which styles the tabs and moves the pager. A broadcast
 * receiver registered in onCreate and removed in onDestroy turns media playback events into play
 * states for MyMaterialFragment. The fragment's control callback opens a MusicPlayDialog for the
 * chosen material.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.view.MusicPlayDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材首页
 */
public class MaterialTopActivity extends BaseActivity implements View.OnClickListener, MusicPlayControlCallback {

    private ViewPager mViewPager;
    private TextView tv_system_material;
    private TextView tv_my_material;
    private ViewPagerAdapter mAdapter;
    /**
     * Order matters: page 0 maps to the system tab and page 1 to the my-material tab in
     * selectMaterialTag.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private SysMaterialOverviewFragment systemMaterialOverviewFragment;
    private MyMaterialFragment myMaterialFragment;
    private MusicPlayDialog mMusicPlayDialog;
    private IntentFilter mIntentFilter;
    /**
     * Created with the activity so registering and unregistering use the same instance.
     */
    private MaterialPlayBroadcastReceiver mMaterialPlayBroadcastReceiver = new MaterialPlayBroadcastReceiver();
    /**
     * Tracks which tab is current; starts on the system page.
     */
    private boolean mIsSystemMaterialPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);

        setContentView(R.layout.material_top_activity);
        // Paired with the unregister call in onDestroy.
        registerBroadcastReceiver();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One dialog instance is reused for every onShowControlPanel call.
        mMusicPlayDialog = new MusicPlayDialog();

        tv_system_material = findViewById(R.id.system_material);
        tv_system_material.setOnClickListener(this);
        tv_my_material = findViewById(R.id.my_material);
        tv_my_material.setOnClickListener(this);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is the system page. When a tab tap moves the pager, this fires again with
                // the same choice; setCurrentItem on the page already shown dispatches no further
                // event, so the loop ends.
                selectMaterialTag(position == 0);
            }
        });

        systemMaterialOverviewFragment = new SysMaterialOverviewFragment();
        myMaterialFragment = new MyMaterialFragment();
        // Lets the fragment ask this activity to show the playback panel.
        myMaterialFragment.setOnMusicPlayControlCallback(this);
        fragments.add(systemMaterialOverviewFragment);
        fragments.add(myMaterialFragment);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), 0, fragments);
        mViewPager.setAdapter(mAdapter);
    }

    private void registerBroadcastReceiver() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_end");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_start");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_play_stop");
        mIntentFilter.addAction("com_raltarix_meiyu_littledance_media_pause");

        registerReceiver(mMaterialPlayBroadcastReceiver, mIntentFilter);
    }

    /**
     * Must match exactly one earlier registration, since Android throws IllegalArgumentException
     * when unregistering a receiver that is not registered.
     */
    public void unregisterBroadcastReceiver() {
        unregisterReceiver(mMaterialPlayBroadcastReceiver);
    }

    /**
     * True selects the system page: bold, title-colour text and an underline on its tab, plain
     * text on the other, and the pager moved to page 0. False does the mirror with page 1.
     */
    protected void selectMaterialTag(boolean bIsCollectionPage) {
        mIsSystemMaterialPage = bIsCollectionPage;
        int select = getResources().getColor(R.color.titleNormalTextColor);
        int unselect = getResources().getColor(R.color.normalTextColor);

        tv_system_material.setTextColor(mIsSystemMaterialPage ? select : unselect);
        tv_system_material.setTypeface(null, mIsSystemMaterialPage ? Typeface.BOLD : Typeface.NORMAL);
        tv_my_material.setTextColor(mIsSystemMaterialPage ? unselect : select);
        tv_my_material.setTypeface(null, mIsSystemMaterialPage ? Typeface.NORMAL : Typeface.BOLD);

        if (mIsSystemMaterialPage) {
            tv_system_material.setBackgroundResource(R.drawable.layer_text_underline);
            tv_my_material.setBackground(null);
            mViewPager.setCurrentItem(0);
        } else {
            tv_my_material.setBackgroundResource(R.drawable.layer_text_underline);
            tv_system_material.setBackground(null);
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.system_material:
                selectMaterialTag(true);
                break;
            case R.id.my_material:
                selectMaterialTag(false);
                break;
        }
    }

    @Override
    public void onShowControlPanel(MaterialInfo materialInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("level", materialInfo.getType_name());
        bundle.putSerializable("materialInfo", materialInfo);
        mMusicPlayDialog.setArguments(bundle);
        mMusicPlayDialog.show(getSupportFragmentManager(), "musicPlay");
    }

    class MaterialPlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // resId is -1 when the broadcast carries no id.
            int resId = intent.getIntExtra("resId", -1);
            // The start action maps to one state; end, stop and pause all collapse into the other.
            if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_start")) {
                // 101：播放状态
                myMaterialFragment.updateMusicPlayState(101, resId);
            } else if (intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_end") ||
                    intent.getAction().equals("com_raltarix_meiyu_littledance_media_play_stop") ||
                    intent.getAction().equals("com_raltarix_meiyu_littledance_media_pause")) {
                // 103：停止状态
                myMaterialFragment.updateMusicPlayState(103, resId);
            }
        }
    }
}
