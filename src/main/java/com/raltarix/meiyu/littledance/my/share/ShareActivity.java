/*
 * Shows the signed-in user's profile and learning statistics (minutes, days and class count) for a
 * day, week or month period, and shares a snapshot of that card. The radio group picks the period,
 * calls ShareViewModel.requestData with "day", "week" or "month", and the LiveData observer fills
 * the number views when a result arrives. Sharing draws the mShareRl layout into a bitmap and
 * hands it to ShareUtil for one of three targets. Profile data is read once from getMyselfInfo
 * before the views are set up.
 */
package com.raltarix.meiyu.littledance.my.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.my.model.ShareDataInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.ShareUtil;
import com.raltarix.meiyu.littledance.utils.Tips;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Edge length in pixels of the square thumbnail size passed with the first two share targets.
     */
    public static final int THUMB_SIZE = 150;

    private CircleImageView mUserIv;
    private RadioGroup mDataRg;
    private TextView mUserNameTv,mMTv,mDTv,mCTv,mExerciseInfoTitleTv,mExerciseInfoTimeTv,
            mJoinTv;
    private RelativeLayout mShareRl;
    private MySelfInfo mSelfInfo;

    private TextView mWecahtFriendsTv,mWecahtCircleTv,mQQFriendsTv;

    private ShareViewModel mShareViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false,true, android.R.color.white);
        setContentView(R.layout.activity_share);
        // initData must come before initView, which reads mSelfInfo, and initView before
        // initViewModel, whose observer writes into the views it finds.
        initData();
        initView();
        initViewModel();
    }

    private void initViewModel() {
        // Obtained through ViewModelProvider, so the ViewModel survives configuration changes and
        // its onCleared disposes pending requests.
        mShareViewModel = new ViewModelProvider(this,new ViewModelProvider.NewInstanceFactory()).get(ShareViewModel.class);
        mShareViewModel.getShareLiveData().observe(this, new Observer<ShareDataInfo>() {
            @Override
            public void onChanged(ShareDataInfo shareDataInfo) {
                // A failed request posts null, so the previous figures stay on screen instead of
                // being cleared.
                if(shareDataInfo == null) return;
                mMTv.setText(String.valueOf(shareDataInfo.getMinutes()));
                mDTv.setText(String.valueOf(shareDataInfo.getDays()));
                mCTv.setText(String.valueOf(shareDataInfo.getClass_count()));
                mExerciseInfoTimeTv.setText(shareDataInfo.getBetween_time()==null?"":shareDataInfo.getBetween_time());
            }
        });

        // The first load asks for the daily figures directly, without waiting for a radio-group
        // change.
        requestData("day");


    }

    private void requestData(String type) {
        mShareViewModel.requestData(type);
    }


    private void initData() {
        mSelfInfo = getMyselfInfo();
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.title_exercise_share);

        findViewById(R.id.iv_back).setOnClickListener(this);

        mUserIv = (CircleImageView)findViewById(R.id.iv_user);
        mUserNameTv = (TextView)findViewById(R.id.tv_username);
        mDataRg = (RadioGroup)findViewById(R.id.rg_data);
        mMTv = (TextView)findViewById(R.id.tv_exercise_minute);
        mDTv = (TextView)findViewById(R.id.tv_exercise_day);
        mCTv = (TextView)findViewById(R.id.tv_subscribe_lesson);
        mShareRl = (RelativeLayout)findViewById(R.id.rl_share);
        mExerciseInfoTitleTv = (TextView)findViewById(R.id.tv_exercise_info_title);
        mExerciseInfoTimeTv = (TextView)findViewById(R.id.tv_exercise_info_time);
        mWecahtFriendsTv = (TextView)findViewById(R.id.tv_wecaht_friends);
        mWecahtCircleTv = (TextView)findViewById(R.id.tv_wecaht_circle);
        mQQFriendsTv = (TextView)findViewById(R.id.tv_qq_friends);
        mWecahtFriendsTv.setOnClickListener(this);
        mWecahtCircleTv.setOnClickListener(this);
        mQQFriendsTv.setOnClickListener(this);
        mJoinTv = (TextView)findViewById(R.id.tv_join);
        if(mSelfInfo != null){
            // Concatenation binds tighter than the conditional, so a null ctime gives an empty
            // string, and otherwise the text is ctime followed by the fixed suffix.
            mJoinTv.setText(mSelfInfo.getCtime()==null?"":mSelfInfo.getCtime()+"加入@卓小舞");
        }

        if(mSelfInfo != null){
            mUserNameTv.setText(mSelfInfo.getNickname()==null?"":mSelfInfo.getNickname());
            String url = mSelfInfo.getAvatar()==null?"":mSelfInfo.getAvatar();
            GlideUtils.getInstance().loadRoundImage(getApplicationContext(),url,mUserIv);
        }
        // Each period change updates the heading and issues a new request; a response that arrives
        // late can overwrite the figures of a newer period.
        mDataRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_day){
                    mExerciseInfoTitleTv.setText(getResources().getString(R.string.day_day));
                    requestData("day");
                }else if(checkedId == R.id.rb_week){
                    mExerciseInfoTitleTv.setText(getResources().getString(R.string.day_week));
                    requestData("week");
                }else if(checkedId == R.id.rb_month){
                    mExerciseInfoTitleTv.setText(getResources().getString(R.string.day_month));
                    requestData("month");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.iv_back){
            finish();
        }else if(id == R.id.tv_wecaht_friends){
            shareImageFile(0);
        }else if(id == R.id.tv_wecaht_circle){
            shareImageFile(1);
        }else if(id == R.id.tv_qq_friends){
            shareImageFile(2);
        }
    }

    private void shareImageFile(int type){
        // Renders the card at its current laid-out size; createBitmap throws if the width or
        // height is zero, so this only works after layout. RGB_565 uses 2 bytes per pixel and
        // drops transparency, so a 1080 by 1500 card takes about 3.2 MB.
        Bitmap bitmap = Bitmap.createBitmap(mShareRl.getWidth(), mShareRl.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mShareRl.draw(canvas);
        if(bitmap == null){
            Tips.show("分享失败");
            return;
        }

        ShareUtil shareUtil = new ShareUtil(this);
        // Types 0 and 1 send a 150 by 150 thumbnail size with the image; type 2 sends the bitmap
        // alone.
        if(type == 0){
            shareUtil.shareImage2Wxfriend(bitmap,new Size(THUMB_SIZE,THUMB_SIZE));
        }else if(type == 1){
            shareUtil.shareImage2Wxcommunity(bitmap,new Size(THUMB_SIZE,THUMB_SIZE));
        }else if(type == 2){
            shareUtil.shareImage2QQfriend(bitmap);
        }

    }

}
