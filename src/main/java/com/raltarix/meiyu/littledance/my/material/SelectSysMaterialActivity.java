/*
 * Shows the system material library for one media type, chosen by the "type" extra, in a single
 * fragment placed in fragment_container. Image and video share the
 * SystemMaterialBrowseBaseFragment field. Music uses its own field because it also takes play
 * control callbacks. Picks come back through onMaterialItemSelect, which enables the right button
 * and swaps back for cancel while anything is selected. Playback events are forwarded to the music
 * fragment when there is one.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

public class SelectSysMaterialActivity extends SelectMaterialBaseActivity implements View.OnClickListener, MaterialPlayStateChangeCallback {
	private SystemMaterialBrowseBaseFragment systemMaterialBrowseFragment;
	private SystemMusicMaterialBrowseFragment mMusicFragment;

	private ImageView iv_back;
	private TextView tv_btn_left;
	private TextView tv_btn_right;
	private FrameLayout fragment_container;

	private int mMaterialType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(false, true, android.R.color.white);
		setContentView(R.layout.activity_select_sys_material);

		// A missing extra gives 0. The value is compared against the MediaItemType ordinals below;
		// a value matching none of them leaves the container empty.
		mMaterialType = getIntent().getIntExtra("type", 0);
		mMaterialPlayStateChangeCallback = this;//绑定接口到当前接口

		initView();
	}

	private void initView() {
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_btn_left = findViewById(R.id.tv_btn_left);
		tv_btn_left.setVisibility(View.GONE);
		tv_btn_right = findViewById(R.id.tv_btn_right);
		// Stays disabled until onMaterialItemSelect sees at least one selection.
		tv_btn_right.setEnabled(false);

		tv_btn_left.setOnClickListener(this);
		tv_btn_right.setOnClickListener(this);
		fragment_container = findViewById(R.id.fragment_container);

		if(mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE.ordinal()) {
			systemMaterialBrowseFragment = new SystemImageMaterialBrowseFragment(true);
		} else if(mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal()) {
			// The music branch commits its own transaction because this fragment is not stored in
			// systemMaterialBrowseFragment, so the check below would skip it.
			mMusicFragment = new SystemMusicMaterialBrowseFragment(true);
			mMusicFragment.setOnMusicPlayControlCallback(this);
			mMusicFragment.setOnMaterialSelectCallback(this);
			//添加Fragment到容器内
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mMusicFragment).commit();
		} else if(mMaterialType == MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO.ordinal()) {
			systemMaterialBrowseFragment = new SystemVideoMaterialBrowseFragment(true);
		}

		if(systemMaterialBrowseFragment != null) {
			systemMaterialBrowseFragment.setOnMaterialSelectCallback(this);
			//添加Fragment到容器内
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, systemMaterialBrowseFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Back discards the selection before closing; the back arrow and right button leave
		// mSelectList as is.
		mSelectList.clear();
		ApplicationImpl.stopAudioMaterialPlay(this);//停止可能存在的音频播放
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			ApplicationImpl.stopAudioMaterialPlay(this);//停止可能存在的音频播放
			finish();
		} else if (id == R.id.tv_btn_right) {
			ApplicationImpl.stopAudioMaterialPlay(this);//停止可能存在的音频播放
			finish();
		} else if (id == R.id.tv_btn_left) {
			mSelectList.clear();
			tv_btn_left.setVisibility(View.GONE);
			iv_back.setVisibility(View.VISIBLE);
			// At most one of the two fields is set, so only the fragment actually shown has its
			// checks cleared.
			if(systemMaterialBrowseFragment != null) {
				systemMaterialBrowseFragment.cancelAllSelect();
			} else if(mMusicFragment != null) {
				mMusicFragment.cancelAllSelect();
			}
		}
	}

	@Override
	public void onMaterialItemSelect(MaterialInfo info) {
		super.onMaterialItemSelect(info);
		// The header rule matches the own-material screen, except the right button is enabled or
		// disabled instead of relabeled.
		if(mSelectList.size() > 0) {
			iv_back.setVisibility(View.GONE);
			tv_btn_left.setVisibility(View.VISIBLE);
			tv_btn_right.setEnabled(true);
		} else {
			iv_back.setVisibility(View.VISIBLE);
			tv_btn_left.setVisibility(View.GONE);
			tv_btn_right.setEnabled(false);
		}
	}

	@Override
	public void onMaterialPlayStateChanged(String playState, int position) {
		// 101: playing, 103: stopped
		if(playState.equals("com_raltarix_meiyu_littledance_media_play_start")) {
			if(mMusicFragment != null) {
				mMusicFragment.updateMusicPlayState(101, position);
			}
		} else if(playState.equals("com_raltarix_meiyu_littledance_media_play_end")
				|| playState.equals("com_raltarix_meiyu_littledance_media_play_stop")
				|| playState.equals("com_raltarix_meiyu_littledance_media_pause")) {
			if(mMusicFragment != null) {
				mMusicFragment.updateMusicPlayState(103, position);
			}
		}
	}
}
