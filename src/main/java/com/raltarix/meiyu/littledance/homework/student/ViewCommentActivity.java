/*
 * Shows one submitted exercise and the first teacher comment on it. The ExerciseDetail arrives as
 * a Parcelable extra and is drawn at once. The comment is then fetched by POST with the submission
 * id: a non-empty list fills the comment section from its first entry, and an empty one hides the
 * teacher section. Tapping text or a non-audio media item opens HmwkBrowserActivity for the
 * exercise or the comment, while tapping an audio item stops audio in the other grid. Non-students
 * who are not in supervisor mode see an edit button leading to TeacherCommentActivity, and a
 * positive commentId returned from it refetches the comment.
 */
package com.raltarix.meiyu.littledance.homework.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.HmwkBrowserActivity;
import com.raltarix.meiyu.littledance.homework.model.CommentDetail;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.MediaBanner;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.homework.teacher.TeacherCommentActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.ImageGridView;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ViewCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the two screens started from here. The literal 4097 is also the result
     * code onActivityResult expects from the comment screen.
     */
    public static final int ACTIVITY_DO_COMMENT_REQ = 4097;
    public static final int ACTIVITY_VIEW_MEDIA_REQ = 4098;

    private ExerciseDetail execData;
    private CommentDetail comment;
    private MySelfInfo myInfo;
    private ImageGridView imgListview1;
    private ImageGridView imgListview2;
    private TextView tvCommentText;
    /**
     * Read from the isSuperVisor extra. When true, the edit button stays hidden even for
     * non-students.
     */
    private boolean isSuperClass = false;
    private ImageView mIvEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_view_comment);
        // initData must run first: initView reads myInfo and isSuperClass, and showExercise and
        // requestCommentData read execData.
        initData();
        initView();
        showExercise();
        requestCommentData(execData.getId());
    }

    private void initData() {
        Intent intent = getIntent();
        execData = intent.getParcelableExtra("ExerciseData");
        isSuperClass = intent.getBooleanExtra("isSuperVisor", false);
        myInfo = getMyselfInfo();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.title_view_comment);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mIvEdit = findViewById(R.id.iv_edit);
        mIvEdit.setOnClickListener(this);
        // The button is visible only for a non-student outside supervisor mode. INVISIBLE keeps
        // its layout space.
        mIvEdit.setVisibility(myInfo.isStudent() || isSuperClass? View.INVISIBLE : View.VISIBLE);

        imgListview1 = findViewById(R.id.rv_execImages);
        imgListview1.initAdapter(false);
        imgListview1.setHwkMediaCallback(new ImageGridView.HwkMediaCallback() {
            @Override
            public void onMediaItemClick(ImageView view, MediaFileInfo mediaInfo) {
                if (execData == null) {
                    return;
                }

                // An audio item in the exercise grid stops playback in the comment grid.
                if (mediaInfo.getIsAudio()) {
                    imgListview2.stopAudio();
                } else {
                    MediaBanner info = new MediaBanner(execData);
                    showMediaPlayerActivity(info);
                }
            }
        });
        imgListview2 = findViewById(R.id.rv_commentImages);
        imgListview2.initAdapter(true);
        imgListview2.setHwkMediaCallback(new ImageGridView.HwkMediaCallback() {
            @Override
            public void onMediaItemClick(ImageView view, MediaFileInfo mediaInfo) {
                // comment stays null until a request returns a non-empty list, so taps before then
                // do nothing.
                if (comment == null) {
                    return;
                }

                // An audio item in the comment grid stops playback in the exercise grid.
                if (mediaInfo.getIsAudio()) {
                    imgListview1.stopAudio();
                } else {
                    MediaBanner info = new MediaBanner(comment);
                    showMediaPlayerActivity(info);
                }
            }
        });
        tvCommentText = findViewById(R.id.tv_content2);
        tvCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment == null) {
                    return;
                }
                MediaBanner info = new MediaBanner(comment);
                showMediaPlayerActivity(info);
            }
        });
    }

    private void showMediaPlayerActivity(MediaBanner info) {
        Intent intent = new Intent();
        intent.putExtra("BannerInfo", info);
        intent.putExtra("isEditModel", false);
        intent.setClass(this, HmwkBrowserActivity.class);
        startActivityForResult(intent, ACTIVITY_VIEW_MEDIA_REQ);
    }

    private void showExercise() {
        GlideUtils.getInstance().loadImage(this, execData.getStudent_avatar(), findViewById(R.id.iv_student));
        ((TextView) findViewById(R.id.tv_stu_name)).setText(execData.getStudent_nickname());
        ((TextView) findViewById(R.id.tv_create_time1)).setText(execData.getCtime());
        ((TextView) findViewById(R.id.tv_content1)).setText(execData.getContent());
        ((TextView) findViewById(R.id.tv_content1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (execData == null) {
                    return;
                }
                MediaBanner info = new MediaBanner(execData);
                showMediaPlayerActivity(info);
            }
        });
        // Fills the exercise grid with the submission's media files.
        imgListview1.updateData(execData.getFiles());
    }

    private void showComment(CommentDetail comment) {
        GlideUtils.getInstance().loadImage(this, comment.getTeacher_avatar(), findViewById(R.id.iv_teacher));
        ((TextView) findViewById(R.id.tv_teacher_name)).setText(comment.getTeacher_nickname());
        ((TextView) findViewById(R.id.tv_create_time2)).setText(comment.getCtime());
        ((TextView) findViewById(R.id.tv_content2)).setText(comment.getContent());
        ((RatingBar) findViewById(R.id.stu_rating)).setRating(comment.getStar());
        // Fills the comment grid with the media files attached to the comment.
        imgListview2.updateData(comment.getFiles());
    }

    private void gotoCommentPage(ExerciseDetail exec) {
        Intent intent = new Intent();
        intent.putExtra("ExerciseData", exec);
        // commentId is added only after a comment has loaded; otherwise the intent carries just
        // the exercise.
        if (comment != null) {
            intent.putExtra("commentId", comment.getId());
        }
        intent.setClass(this, TeacherCommentActivity.class);
        startActivityForResult(intent, ACTIVITY_DO_COMMENT_REQ);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_edit:
                gotoCommentPage(execData);
                break;
            default:
                break;
        }
    }

    public Disposable requestCommentData(int id) {
        // The server returns a list of comments for the submission id, and only the first one is
        // displayed.
        String url = Api.getServer() + "/app/zySubmit/comments";
        return EasyHttp.post(url)
            .headers("Authorization", ApplicationImpl.getApp().getToken())
            .params("zy_submit_id", String.valueOf(id))
            .execute(new CallBackProxy<BaseResponseData<List<CommentDetail>>, List<CommentDetail>>
                    (new SimpleCallBack<List<CommentDetail>>() {
                @Override
                public void onError(ApiException e) {
                    // On failure, a message is shown through Tips and the comment section is left
                    // unchanged.
                    String s = getResources().getString(R.string.comment_get_error);
                    Tips.show(s);
                }

                @Override
                public void onSuccess(List<CommentDetail> list) {
                    // UI updates are skipped when the response arrives after the activity is
                    // finishing or destroyed.
                    if (ViewCommentActivity.this == null
                            || ViewCommentActivity.this.isFinishing()
                            || ViewCommentActivity.this.isDestroyed()) {
                        return;
                    }

                    // With at least one comment, the no-comment hint is hidden. With none, the
                    // whole teacher section is hidden instead.
                    if (list.size() > 0) {
                        comment = list.get(0);
                        showComment(comment);
                        findViewById(R.id.tv_no_comment).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.rl_teacher).setVisibility(View.GONE);
                    }
                }
            }){} );
    }

    @Override
    protected void onPause() {
        // Stops playback in both grids when the activity leaves the foreground.
        if (imgListview1 != null) {
            imgListview1.stopAudio();
        }
        if (imgListview2 != null) {
            imgListview2.stopAudio();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (imgListview1 != null) {
            // Releases both grids' audio players before the activity is torn down.
            imgListview1.releaseAudioPlayer();
        }
        if (imgListview2 != null) {
            imgListview2.releaseAudioPlayer();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_VIEW_MEDIA_REQ:
                break;
            case ACTIVITY_DO_COMMENT_REQ:
                // Example: result 4097 with commentId 12 refetches the comment. A missing extra
                // gives -1, so nothing is reloaded.
                if (resultCode != 4097 || data == null) {
                    break;
                }
                int commentId = data.getIntExtra("commentId", -1);
                if (commentId > 0) {
                    requestCommentData(execData.getId());
                }
                break;
            default:
                break;
        }
    }
}
