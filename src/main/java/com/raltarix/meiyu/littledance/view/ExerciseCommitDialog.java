/*
 * A bottom-sheet dialog in which a student types the exercise text, picks one teacher from a
 * three-column grid and submits the exercise media files that were passed in. When confirm is
 * pressed, the input is checked and the files are handed to CosUtility for upload. Upload progress
 * comes back through the FileTransferCallback methods and is shown in the host's loading view.
 * Once the transfer succeeds, a HwkBasic record is sent through StuHomeworkListVModel. Its
 * observed result shows a tip, notifies CommitStatusCallback and closes the dialog. The host
 * activity is cast to ExerciseUploadActivity throughout, and setMediaFileInfos must be called
 * before confirm.
 */
package com.raltarix.meiyu.littledance.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.upload.ExerciseUploadActivity;
import com.raltarix.meiyu.littledance.homework.model.HwkBasic;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.homework.student.StuHomeworkListVModel;
import com.raltarix.meiyu.littledance.my.good_friends.MyFriendsViewModel;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.CosUtility;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.util.ArrayList;
import java.util.List;

public class ExerciseCommitDialog extends DialogFragment implements View.OnClickListener, CosUtility.FileTransferCallback {

    EditText mContentEt;
    TextView tv_ok;
    RecyclerView recyclerView;
    MyAdapter myAdapter;
    ArrayList<MediaFileInfo> mediaFileInfos = new ArrayList<>();
    StuHomeworkListVModel stuHomeworkListVModel;
    private CosUtility cosUtil;
    private String mCommitContent;
    private MyFriendsViewModel mViewModel;
    /**
     * -1 means no checked teacher was found; onClick stops with a tip while it holds this value.
     */
    private int mSelectTeacherId = -1;
    private CommitStatusCallback mCommitStatusCb = null;
    /**
     * Files whose state is already 1 after resetState; the progress counter starts from this
     * number instead of zero.
     */
    private int mNotNeedUploadedNum = 0;  // 不需要上传的文件数量
    private int mUploadCompleteNum = 0;  // 已经上传完成的文件数量
    /**
     * Last reported progress value for the file being uploaded; it is cleared to 0 each time the
     * completed-file count changes.
     */
    private long mUploadProgress = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is configured before the view is returned; getDialog() is expected to exist
        // by this point in the DialogFragment lifecycle.
        View view = inflater.inflate(R.layout.dialog_exercise_commit, null, false);
        initWindow();
        initView(view);
        // CosUtility reports upload progress and the final result back to this fragment through
        // the callback set on the next line.
        cosUtil = new CosUtility(getContext());
        cosUtil.setCallback(this);
        return view;
    }

    private void initView(@NonNull View view) {

        mContentEt = view.findViewById(R.id.et_exercise_content);
        tv_ok = view.findViewById(R.id.btn_sure);
        tv_ok.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        myAdapter.addChildClickViewIds(R.id.checkbox);
        // Keeps the teacher list single-choice: only the tapped position stays checked, so tapping
        // item 2 of 4 gives false, false, true, false.
        myAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                List<UserInfoItem> data = myAdapter.getData();
                if (data.isEmpty()) return;
                for (int i = 0; i < data.size(); i++) {
                    UserInfoItem item = data.get(i);
                    item.setChecked(i == position);
                }
                // The same list is set again and the adapter notified so every checkbox is redrawn
                // from its item's checked flag.
                myAdapter.setNewInstance(data);
                myAdapter.notifyDataSetChanged();
            }
        });

        // Both view models are scoped to this fragment and built by NewInstanceFactory, so they
        // need no-argument constructors.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MyFriendsViewModel.class);
        mViewModel.getFriendsData().observe(this, new Observer<List<UserInfoItem>>() {
            @Override
            public void onChanged(List<UserInfoItem> userInfoItems) {
                if (userInfoItems != null && !userInfoItems.isEmpty()) {
                    // Preselecting the first teacher lets confirm succeed without a tap; a null or
                    // empty result leaves the grid unchanged.
                    userInfoItems.get(0).setChecked(true);  // 把第一个老师设置为选择老师
                    myAdapter.setNewInstance(userInfoItems);
                    myAdapter.notifyDataSetChanged();
                }

            }
        });

        // Called after the observer is registered, so the teacher list that comes back fills the
        // grid.
        mViewModel.requestMyTeachers();

        stuHomeworkListVModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(StuHomeworkListVModel.class);
        stuHomeworkListVModel.getDoHomeworkResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                ((ExerciseUploadActivity) getActivity()).hideLoadingView();
                // On success the callback is notified before dismiss; on failure the dialog stays
                // open so the user can retry.
                if (baseResult.isSuccess()) {
                    Tips.show("提交成功");
                    if (mCommitStatusCb != null) {
                        mCommitStatusCb.onCommitSuccess();
                    }
                    dismiss();
                } else {
                    Tips.show("提交失败:" + baseResult.getData().toString());
                }
            }
        });
    }

    /**
     * A null or empty list is ignored and the previous files are kept; otherwise the contents are
     * replaced with the given items.
     */
    public void setMediaFileInfos(List<MediaFileInfo> fileInfos) {
        if (fileInfos != null && !fileInfos.isEmpty()) {
            mediaFileInfos.clear();
            mediaFileInfos.addAll(fileInfos);
        }
    }

    @Override
    public void onDestroy() {
        // Hides the host's loading view when the dialog goes away, so the progress overlay does
        // not outlive it.
        super.onDestroy();
        ((ExerciseUploadActivity) getActivity()).hideLoadingView();
    }

    @Override
    public void onClick(View v) {
        // The checks run in this order: files present, non-blank text, teachers loaded, a teacher
        // checked. Each failure shows a tip and returns before any upload starts.
        if (v.getId() == R.id.btn_sure) {
            MobclickAgent.onEvent(getActivity(), "ExerciseCommit");
            if (mediaFileInfos == null || mediaFileInfos.isEmpty()) {
                Tips.show("没有可提交的作业");
                return;
            }

            mCommitContent = mContentEt.getText().toString().trim();
            if (TextUtils.isEmpty(mCommitContent)) {
                Tips.show("请填写练习内容");
                return;
            }

            List<UserInfoItem> userInfoItems = myAdapter.getData();
            if (userInfoItems.isEmpty()) {
                Tips.show("没有可选择的老师");
                return;
            }

            // The first checked item wins; the click handler keeps at most one item checked.
            for (int i = 0; i < userInfoItems.size(); i++) {
                UserInfoItem item = userInfoItems.get(i);
                if (item.isChecked()) {
                    mSelectTeacherId = item.getUser_id();
                    break;
                }
            }

            if (mSelectTeacherId == -1) {
                Tips.show("没有选择老师");
                return;
            }

            mNotNeedUploadedNum = 0;
            // Each file's state is reset first, and those that still report state 1 are counted as
            // not needing upload.
            for (MediaFileInfo mediaFile : mediaFileInfos) {  // 需要上传的文件
                mediaFile.resetState();

                if (mediaFile.getState() == 1) {  // 如果已经上传了
                    ++mNotNeedUploadedNum;
                }
            }

            // The first argument is the 1-based index of the file in progress, capped at the
            // total. With 3 files and 1 already uploaded, the text shows file 2 of 3 at 0; if all
            // 3 are uploaded, it shows 3 of 3.
            mUploadCompleteNum = mNotNeedUploadedNum;
            String progressStr = String.format(getResources().getString(R.string.file_upload_progress),
                    (mUploadCompleteNum >= mediaFileInfos.size()) ? mUploadCompleteNum : mUploadCompleteNum + 1,
                    mediaFileInfos.size(), 0);
            ((ExerciseUploadActivity) getActivity()).showLoadingView(progressStr);
            // The upload is asynchronous; its outcome arrives in onFileTransferred, with progress
            // reported in the two methods after it.
            cosUtil.uploadMediaObjects(mediaFileInfos);  // 开始上传作业文件
        }
    }

    @Override
    public void onFileTransferred(boolean result) {
        // Only a successful transfer sends the record to the selected teacher, carrying the
        // trimmed text and the same file list. Its result arrives in the doHomework observer set
        // up in initView. The loading view is hidden in both branches.
        if (result) {
            HwkBasic hwkBasic = new HwkBasic(0, mSelectTeacherId, mCommitContent, "");
            hwkBasic.setFiles_list(mediaFileInfos);
            stuHomeworkListVModel.doHomework(hwkBasic);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.file_upload_failed), Toast.LENGTH_LONG).show();
        }
        ((ExerciseUploadActivity) getActivity()).hideLoadingView();
    }

    @Override
    public void onFileTransferrProgress(long progress) {
        // Stores the value so the next count change can still show it, then rebuilds the text with
        // the current file index.
        mUploadProgress = progress;
        String progressStr = String.format(getResources().getString(R.string.file_upload_progress),
                (mUploadCompleteNum >= mediaFileInfos.size()) ? mUploadCompleteNum : mUploadCompleteNum + 1,
                mediaFileInfos.size(),
                mUploadProgress);
        ((ExerciseUploadActivity) getActivity()).setLoadingText(progressStr);
    }

    @Override
    public void onFileTransferNumChanged(int currentUploadNum) {
        mUploadCompleteNum = currentUploadNum;
        // Clamping to size minus 1 keeps the shown index within the total: with 3 files, a count
        // of 3 becomes 2 and the text reads 3 of 3.
        if (mUploadCompleteNum >= mediaFileInfos.size()) {
            mUploadCompleteNum = mediaFileInfos.size() - 1;
        }
        String progressStr = String.format(getResources().getString(R.string.file_upload_progress),
                (mUploadCompleteNum >= mediaFileInfos.size()) ? mUploadCompleteNum : mUploadCompleteNum + 1,
                mediaFileInfos.size(),
                mUploadProgress);
        ((ExerciseUploadActivity) getActivity()).setLoadingText(progressStr);
        // Cleared after the text is built, so the previous file's progress is shown once and the
        // next file starts at 0.
        mUploadProgress = 0;
    }

    static class MyAdapter extends BaseQuickAdapter<UserInfoItem, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_exercise_upload_select_teacher);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, UserInfoItem item) {
            holder.setText(R.id.checkbox, item.getNickname());
            CheckBox checkBox = holder.getView(R.id.checkbox);
            checkBox.setChecked(item.isChecked());
        }
    }

    private void initWindow() {
        // Full-width, content-height window pinned to the bottom with a slide animation. The
        // no-argument ColorDrawable is transparent, so only the layout's own background shows,
        // over a 30% dim.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.picker_view_slide_anim;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setDimAmount(0.3f);
    }

    public void setCommitStatusCallback(CommitStatusCallback commitStatusCallback) {
        mCommitStatusCb = commitStatusCallback;
    }

    /**
     * onCommitSuccess is invoked after a successful submission, just before the dialog is
     * dismissed.
     */
    public interface CommitStatusCallback {
        void onCommitSuccess();

        void onCommitFail();
    }
}
