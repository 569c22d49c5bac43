/*
 * Lets the user pick items from their own image, music and video materials, shown as three
 * ViewPager pages with matching tab labels. Each browse fragment reports picks through
 * onMaterialItemSelect. The base class keeps the picks in mSelectList, and the header switches
 * between back/view-more and cancel/confirm depending on whether that list is empty. Confirm
 * returns the list as the "materialList" extra. With nothing picked, the same button opens
 * SelectSysMaterialActivity for the current type, and a non-empty list on its return ends this
 * screen the same way. Playback events arrive through onMaterialPlayStateChanged and are forwarded
 * to the music page.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.ViewPagerAdapter;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectMyMaterialActivity extends SelectMaterialBaseActivity implements View.OnClickListener, MaterialPlayStateChangeCallback {
	private TextView mImageTag;
	private TextView mAudioTag;
	private TextView mVideoTag;

	/**
	 * Request code used to recognise the system picker's result in onActivityResult.
	 */
	private final int RC_SELECT_SYS_MATERIAL = 101;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	/**
	 * Page order is image, music, video; selectMaterialTypeTag and the tag clicks rely on
	 * positions 0, 1 and 2 meaning exactly these.
	 */
	private List<Fragment> fragments = new ArrayList<>();

	private MyImageMaterialBrowseFragment myImageMaterialBrowseFragment;
	private MyVideoMaterialBrowseFragment myVideoMaterialBrowseFragment;
	private MyMusicMaterialBrowseFragment myMusicMaterialBrowseFragment;

	private ImageView iv_back;
	private TextView tv_btn_left;
	private TextView tv_btn_right;

	/**
	 * Ordinal of the media type of the visible page, sent as the "type" extra to the system
	 * picker; starts as image to match page 0.
	 */
	private int mCurSelectType = MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE.ordinal();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(false, true, android.R.color.white);
		setContentView(R.layout.activity_select_my_material);
		// Makes the base class deliver playback changes to onMaterialPlayStateChanged below.
		mMaterialPlayStateChangeCallback = this;//绑定接口到当前接口

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resyncs the music list's play indicators whenever the screen comes back to the
		// foreground.
		if(myMusicMaterialBrowseFragment != null) {
			myMusicMaterialBrowseFragment.updateMusicPlayState();
		}
	}

	private void initView() {
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_btn_left = findViewById(R.id.tv_btn_left);
		tv_btn_left.setVisibility(View.GONE);
		tv_btn_right = findViewById(R.id.tv_btn_right);

		mImageTag = findViewById(R.id.tag_image);
		mAudioTag = findViewById(R.id.tag_audio);
		mVideoTag = findViewById(R.id.tag_video);

		tv_btn_left.setOnClickListener(this);
		tv_btn_right.setOnClickListener(this);
		mImageTag.setOnClickListener(this);
		mAudioTag.setOnClickListener(this);
		mVideoTag.setOnClickListener(this);

		//ViewPager
		mViewPager = findViewById(R.id.view_pager);
		// Swipes reach the tags through this listener, so tag styling and mCurSelectType follow
		// the visible page.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectMaterialTypeTag(position);
			}
		});
		// Every fragment reports picks to this activity; only the music fragment also sends play
		// control requests here.
		myImageMaterialBrowseFragment = new MyImageMaterialBrowseFragment(true);
		myMusicMaterialBrowseFragment = new MyMusicMaterialBrowseFragment(true);
		myVideoMaterialBrowseFragment = new MyVideoMaterialBrowseFragment(true);
		myImageMaterialBrowseFragment.setOnMaterialSelectCallback(this);
		myMusicMaterialBrowseFragment.setOnMaterialSelectCallback(this);
		myVideoMaterialBrowseFragment.setOnMaterialSelectCallback(this);
		myMusicMaterialBrowseFragment.setOnMusicPlayControlCallback(this);
		fragments.add(myImageMaterialBrowseFragment);
		fragments.add(myMusicMaterialBrowseFragment);
		fragments.add(myVideoMaterialBrowseFragment);

		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), 0, fragments);
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * Shows the tag for the given page in bold with the selected color, resets the other two, and
	 * records that page's media type; a position outside 0 to 2 changes nothing.
	 */
	protected void selectMaterialTypeTag(int position) {
		int selectColor = getResources().getColor(R.color.titleNormalTextColor);
		int normalColor = getResources().getColor(R.color.normalTextColor);
		if(position == 0) {
			mCurSelectType = MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE.ordinal();
			mImageTag.setTextColor(selectColor);
			mAudioTag.setTextColor(normalColor);
			mVideoTag.setTextColor(normalColor);
			mImageTag.setTypeface(null, Typeface.BOLD);
			mAudioTag.setTypeface(null, Typeface.NORMAL);
			mVideoTag.setTypeface(null, Typeface.NORMAL);
		} else if(position == 1) {
			mCurSelectType = MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal();
			mAudioTag.setTextColor(selectColor);
			mImageTag.setTextColor(normalColor);
			mVideoTag.setTextColor(normalColor);
			mAudioTag.setTypeface(null, Typeface.BOLD);
			mImageTag.setTypeface(null, Typeface.NORMAL);
			mVideoTag.setTypeface(null, Typeface.NORMAL);
		} else if(position == 2) {
			mCurSelectType = MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO.ordinal();
			mVideoTag.setTextColor(selectColor);
			mAudioTag.setTextColor(normalColor);
			mImageTag.setTextColor(normalColor);
			mVideoTag.setTypeface(null, Typeface.BOLD);
			mAudioTag.setTypeface(null, Typeface.NORMAL);
			mImageTag.setTypeface(null, Typeface.NORMAL);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.tag_image) {
			// Styles the tag at once; setCurrentItem then fires onPageSelected if the page
			// actually changes, which applies the same styling again.
			selectMaterialTypeTag(0);
			mViewPager.setCurrentItem(0);
		} else if (id == R.id.tag_audio) {
			selectMaterialTypeTag(1);
			mViewPager.setCurrentItem(1);
		} else if (id == R.id.tag_video) {
			selectMaterialTypeTag(2);
			mViewPager.setCurrentItem(2);
		} else if (id == R.id.tv_btn_right) {
			ApplicationImpl.stopAudioMaterialPlay(this);//停止可能存在的音频播放

			// With a selection this button acts as confirm and hands the list back to the caller
			// as a Serializable extra.
			if(mSelectList.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("materialList", (Serializable) mSelectList);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// With nothing selected it opens the system material picker for the type of the
				// visible page.
				Intent intent = new Intent();
				intent.putExtra("type", mCurSelectType);
				intent.setClass(this, SelectSysMaterialActivity.class);
				startActivityForResult(intent, RC_SELECT_SYS_MATERIAL);
			}
		} else if (id == R.id.tv_btn_left) {
			// Cancel drops every selection and restores the back arrow and view-more label. It
			// clears checks in all three pages, not only the visible one.
			mSelectList.clear();
			tv_btn_left.setVisibility(View.GONE);
			iv_back.setVisibility(View.VISIBLE);
			tv_btn_right.setText("查看更多");

			myImageMaterialBrowseFragment.cancelAllSelect();
			myMusicMaterialBrowseFragment.cancelAllSelect();
			myVideoMaterialBrowseFragment.cancelAllSelect();
		}
	}

	/**
	 * Start marks the item at position as playing, while end, stop and pause all mark it stopped;
	 * any other string is ignored.
	 */
	@Override
	public void onMaterialPlayStateChanged(String playState, int position) {
		// 101: playing, 103: stopped
		if(playState.equals("com_raltarix_meiyu_littledance_media_play_start")) {
			if(myMusicMaterialBrowseFragment != null) {
				myMusicMaterialBrowseFragment.updateMusicPlayState(101, position);
			}
		} else if(playState.equals("com_raltarix_meiyu_littledance_media_play_end")
				|| playState.equals("com_raltarix_meiyu_littledance_media_play_stop")
				|| playState.equals("com_raltarix_meiyu_littledance_media_pause")) {
			if(myMusicMaterialBrowseFragment != null) {
				myMusicMaterialBrowseFragment.updateMusicPlayState(103, position);
			}
		}
	}

	/**
	 * The base class handles the item first, so the check below sees mSelectList after this pick.
	 */
	@Override
	public void onMaterialItemSelect(MaterialInfo info) {
		super.onMaterialItemSelect(info);
		if(mSelectList.size() > 0) {
			iv_back.setVisibility(View.GONE);
			tv_btn_left.setVisibility(View.VISIBLE);
			tv_btn_right.setText("确认");
		} else {
			tv_btn_left.setVisibility(View.GONE);
			iv_back.setVisibility(View.VISIBLE);
			tv_btn_right.setText("查看更多");
		}
	}

	/**
	 * resultCode is not checked. The screen closes with the selection only when mSelectList is
	 * non-empty on return; otherwise the user stays here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RC_SELECT_SYS_MATERIAL) {
			if(mSelectList.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("materialList", (Serializable) mSelectList);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
