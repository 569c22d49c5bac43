/*
 * Screen that lets the user choose one video autoplay option. It reuses the main settings layout,
 * hiding its bottom button, and shows the rows from VideoSettingsViewModel in a SettingsAdapter
 * set to video mode. Tapping a row marks only that row as selected, redraws the list and saves the
 * row's label. The view model reads that saved label back the next time the list is built.
 */
package com.raltarix.meiyu.littledance.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.setting.model.ItemInfo;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingsActivity extends BaseActivity implements View.OnClickListener {

    private VideoSettingsViewModel mViewModel;

    private RecyclerView mRecyclerView;
    private SettingsAdapter mAdapter;

    /**
     * The adapter is handed this same list object, so both the observer and the click handler
     * change the data the adapter shows.
     */
    private List<MultiItemEntity> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.video_settings);

        findViewById(R.id.iv_back).setOnClickListener(this);


        // The shared layout's bottom button has no use on this screen, so it is hidden.
        findViewById(R.id.bottom_btn).setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SettingsAdapter(SettingsAdapter.TYPE_VIDEO_SETTING);
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        //此处根据类实例化ViewModel
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(VideoSettingsViewModel.class);
        // Clears and refills mList rather than replacing it, keeping the single list that the
        // adapter and the click handler share. A null or empty value leaves the list empty.
        mViewModel.getItemInfoLiveData().observe(this, new Observer<List<MultiItemEntity>>() {
            @Override
            public void onChanged(List<MultiItemEntity> list) {
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                }
                mAdapter.setNewInstance(mList);
            }
        });
        // Called after observe, so the published list reaches the observer once the activity is
        // active.
        mViewModel.requestData(this);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Every entry is cast to ItemInfo, which holds because the view model publishes
                // only ItemInfo rows. Tapping position 1 sets rows 0 and 2 to false and row 1 to
                // true, so exactly one row stays selected.
                int len = mList.size();
                for (int i = 0; i < len; i++) {
                    ItemInfo info = (ItemInfo) mList.get(i);
                    if (i == position) {
                        info.setSelect(true);
                    } else {
                        info.setSelect(false);
                    }
                    mList.set(i, info);
                }
                mAdapter.setNewInstance(mList);
                mAdapter.notifyDataSetChanged();
                // The saved value is the row's displayed label, not an index.
                // VideoSettingsViewModel matches this text against the string resources when it
                // rebuilds the list.
                SPUtils.getInstance().put("key_video_play_settings", ((ItemInfo) mList.get(position)).getName());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
