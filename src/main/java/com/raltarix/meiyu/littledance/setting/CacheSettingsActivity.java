/*
 * Shows the sizes of the video, image and other caches, and lets the user clear the video or image
 * cache after confirming in a dialog. The ViewModel supplies three fixed rows, which the observer
 * copies into mList. Worker threads measure the video and image folders with FileUtils and pass
 * each size to updateUI, which writes it into the row whose list position equals the TYPE_
 * constant. Clearing deletes a folder on a worker thread and then measures it again to refresh its
 * row, with the loading view shown in between. mDialog holds at most one open confirmation dialog.
 */
package com.raltarix.meiyu.littledance.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.setting.model.ItemInfo;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These values are also used as list positions in updateUI, so they must match the row order
     * built by CacheSettingsViewModel.requestData: video 0, image 1, other 2.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_OTHER = 2;
    private SettingsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter; the LiveData observer refills it in place, and updateUI
     * edits it on the UI thread.
     */
    private List<MultiItemEntity> mList = new ArrayList<>();
    private CacheSettingsViewModel mViewModel;
    private HintDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_settings);
        initView();
        initData();
    }

    private void initData() {
        // 需要读取文件，在子线程中计算
        new Thread(new Runnable() { // 查找大小
            @Override
            public void run() {
                // Each call measures one folder and posts its size into the matching row; the
                // other-cache row is never measured and keeps its 0M placeholder.
                getFileSize(TYPE_VIDEO, new File(ApplicationImpl.getAppVideoCacheDir()));
                getFileSize(TYPE_IMAGE, new File(ApplicationImpl.getAppImageCacheDir()));
            }
        }).start();
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.cache_manager);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bottom_btn).setVisibility(View.GONE);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SettingsAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);

        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(CacheSettingsViewModel.class);

        mViewModel.getItemInfoLiveData().observe(this, new Observer<List<MultiItemEntity>>() {
            @Override
            public void onChanged(List<MultiItemEntity> itemInfos) {
                // Clearing and refilling the same list object keeps the adapter bound to mList,
                // which the click handler and updateUI read by position.
                mList.clear();
                if (itemInfos != null && !itemInfos.isEmpty()) {
                    mList.addAll(itemInfos);
                }
                mAdapter.setNewInstance(mList);
            }
        });

        mViewModel.requestData();

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                int type = adapter.getItemViewType(position);

                // Rows of view type 2 are not treated as ItemInfo, so taps on them return before
                // the cast below.
                if (type == 2) {
                    return;
                }
                ItemInfo itemInfo = (ItemInfo) mList.get(position);

                switch (itemInfo.getId()) {
                    case VIDEO_CACHE:
                        showClearCacheDialog(TYPE_VIDEO, ApplicationImpl.getAppVideoCacheDir());
                        break;
                    case IMAGE_CACHE:
                        showClearCacheDialog(TYPE_IMAGE, ApplicationImpl.getAppImageCacheDir());
                        break;
                    case OTHER_CACHE:
                        // No path is passed for the other cache, so clearCache only closes the
                        // dialog and deletes nothing.
                        showClearCacheDialog(TYPE_OTHER, null);
                        break;
                }
            }
        });
    }

    private void showClearCacheDialog(final int type, final String path) {
        // Dismissing any earlier dialog first means only one confirmation dialog is open and
        // referenced at a time.
        hideClearCacheDialog();
        mDialog = new HintDialog(this);
        if (type == TYPE_VIDEO) {
            mDialog.setText("清除提醒", "您确定要清除视频缓存数据？", "确定", "取消");
        } else if (type == TYPE_IMAGE) {
            mDialog.setText("清除提醒", "您确定要清除图片缓存数据？", "确定", "取消");
        } else {
            mDialog.setText("清除提醒", "您确定要清除临时缓存数据？", "确定", "取消");
        }

        mDialog.setCallback(new HintDialog.DialogCallback() {
            @Override
            public void onCancel() {
                hideClearCacheDialog();
            }

            @Override
            public void onDo() {
                clearCache(type, path);
                hideClearCacheDialog();
            }
        });

        mDialog.show();
    }

    private void clearCache(final int type, final String path) {
        // A null path is the other-cache case: there is nothing to delete or measure, so no
        // loading view is shown.
        if (path == null) {
            hideClearCacheDialog();
            return;
        }
        showLoadingView();
        new Thread(new Runnable() { // 删除后重新查找大小
            @Override
            public void run() {
                File file = new File(path);
                FileUtils.delete(file);
                // Measuring the same path again after the delete refreshes the row, and updateUI
                // also hides the loading view shown above.
                getFileSize(type, file);
            }
        }).start();
    }

    private void getFileSize(int index, File file) {
        String fileSize = FileUtils.getSize(file);
        updateUI(index, fileSize);
    }

    /**
     * Called from a worker thread, so the list edit and the adapter refresh are posted to the UI
     * thread. Example: index TYPE_IMAGE (1) updates mList position 1, and an empty size string is
     * shown as 0M.
     */
    private void updateUI(final int index, final String size) {
        hideLoadingView();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ItemInfo itemInfo = (ItemInfo) mList.get(index);
                itemInfo.setValue(TextUtils.isEmpty(size) ? "0M" : size);
                mList.set(index, itemInfo);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void hideClearCacheDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Nulling the field makes repeated calls harmless, such as the one in onDo that
            // follows the clear.
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog or loading view that is still open so it does not outlive the
        // activity.
        hideClearCacheDialog();
        hideLoadingView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_back) {
            finish();
        }
    }
}
