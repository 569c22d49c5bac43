/*
 * Two-row choice list for new-message notices: row 0 turns them on and row 1 turns them off, with
 * exactly one row selected. The stored value is read once when the screen is created. Tapping a
 * row selects it, deselects the other, redraws the list and writes "1" or "0" straight away. Both
 * rows share the MESSAGE_NOTIFY item type, so only the position tells them apart.
 */
package com.raltarix.meiyu.littledance.setting.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.common.Contacts;
import com.raltarix.meiyu.littledance.setting.SettingsAdapter;
import com.raltarix.meiyu.littledance.setting.SettingsViewModel;
import com.raltarix.meiyu.littledance.setting.model.ItemInfo;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息提醒: whether new-message notices are wanted, kept under Contacts.KEY_SYSTEM_NOTIFY ("1" on,
 * "0" off, on when never set).
 */
public class MessageSettingsActivity extends BaseActivity implements View.OnClickListener {
    private SettingsAdapter mAdapter;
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
        title.setText(R.string.title_message_settings);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The shared settings layout's bottom button has no use here.
        findViewById(R.id.bottom_btn).setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SettingsAdapter(SettingsAdapter.TYPE_VIDEO_SETTING);
        recyclerView.setAdapter(mAdapter);

        // Any value other than "0" counts as on: a missing value ("1") selects the on row, and a
        // stored "0" selects the off row.
        boolean on = !"0".equals(SPUtils.getInstance().getString(Contacts.KEY_SYSTEM_NOTIFY, "1"));
        mList.add(new ItemInfo(SettingsViewModel.ItemType.MESSAGE_NOTIFY, getString(R.string.message_notify_on), on));
        mList.add(new ItemInfo(SettingsViewModel.ItemType.MESSAGE_NOTIFY, getString(R.string.message_notify_off), !on));
        // The click handler below changes the ItemInfo objects in mList, which the adapter also
        // displays.
        mAdapter.setNewInstance(mList);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Marks only the tapped row, so the two rows never both show as selected.
            for (int i = 0; i < mList.size(); i++) {
                ((ItemInfo) mList.get(i)).setSelect(i == position);
            }
            mAdapter.notifyDataSetChanged();
            // Position 0 maps to "1" because the on row was added first; if the rows are
            // reordered, this mapping must change too.
            SPUtils.getInstance().put(Contacts.KEY_SYSTEM_NOTIFY, position == 0 ? "1" : "0");
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
