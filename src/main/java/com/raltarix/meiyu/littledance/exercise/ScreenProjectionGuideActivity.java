/*
 * Sits between the preview and the exercise. It copies lessonId, videoUrl and videoTitle from the
 * starting extras and passes them unchanged to FollowExerciseActivity when the bottom button is
 * pressed, then finishes itself so it is skipped on the way back.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.utils.ActivityTool;

public class ScreenProjectionGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays "" only when there are no extras at all; a bundle missing one of the keys yields null
     * for that string.
     */
    private String mVideoUrl  = "";
    private String mVideoTitle = "";
    /**
     * Holds the sub-video id that the preview screen sent under the key lessonId.
     */
    private int mLessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(false,true,android.R.color.white);
        setContentView(R.layout.activity_screen_projection_guide);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            mVideoUrl = bundle.getString("videoUrl");
            mVideoTitle = bundle.getString("videoTitle");
            mLessonId = bundle.getInt("lessonId");
        }

        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.title_screen_project_guide);
        findViewById(R.id.bottom_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.bottom_btn) {
            gotoExercise();
            // Finishing after starting the exercise means going back from it returns to the
            // preview, not to this guide.
            finish();
        }
    }

    private void gotoExercise(){
        Bundle bundle = new Bundle();
        bundle.putInt("lessonId", mLessonId);
        bundle.putString("videoUrl", mVideoUrl);
        bundle.putString("videoTitle", mVideoTitle);
        ActivityTool.startActivity(getApplicationContext(), FollowExerciseActivity.class, bundle);

    }

}
