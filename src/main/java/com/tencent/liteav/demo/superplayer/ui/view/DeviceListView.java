/*
 * Shows found casting devices as a vertical list and reports the one the user taps. setData
 * refills mList, and the item click handler uses the tapped position to pick the device from
 * mList. hasDevices reports whether mList holds anything. The chosen device reaches the registered
 * SelectDeviceCallback only while one is set.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.liteav.demo.superplayer.R;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListView extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private InnerAdapter mAdapter;

    /**
     * Cleared and refilled in place by setData rather than replaced; the click handler indexes
     * into it by adapter position.
     */
    private List<ClingDevice> mList = new ArrayList<>();
    private Context mContext;
    private SelectDeviceCallback mCallback;
    private ViewGroup mRootView;

    public DeviceListView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        mContext = context;
        // inflate with this view as root and attach on returns the root itself, so the cast yields
        // this view.
        mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.dialog_devices, this);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new InnerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (mCallback != null) {
                    // position is the tapped row's adapter position, so it matches mList as long
                    // as the adapter shows mList in the same order.
                    mCallback.selectDevice(mList.get(position));
                }
            }
        });


    }

    public void setData(List<ClingDevice> data) {
        // Clearing first means a null or empty argument leaves the list empty; for example,
        // setData(null) makes hasDevices() return false. Only the elements of data are added, so
        // data itself is not kept.
        mList.clear();
        if (data != null && !data.isEmpty()) {
            mList.addAll(data);
        }

        // notifyDataSetChanged after handing the list to the adapter forces every row to rebind.
        mAdapter.setNewInstance(mList);
        mAdapter.notifyDataSetChanged();
    }

    public boolean hasDevices() {
        return !mList.isEmpty();
    }

    public void setSearchUI() {
    }

    public void setRetryUI() {
    }

    static class InnerAdapter extends BaseQuickAdapter<ClingDevice, BaseViewHolder> {

        public InnerAdapter() {
            super(R.layout.item_devices);
        }

        @Override
        protected void convert(BaseViewHolder holder, ClingDevice item) {
            // Each row's title is the friendly name from the wrapped device's details.
            holder.setText(R.id.tv_title, item.getDevice().getDetails().getFriendlyName());

        }
    }

    public void setCallback(SelectDeviceCallback callback) {
        mCallback = callback;
    }

    public interface SelectDeviceCallback {
        void retrySearchDevice();

        void selectDevice(ClingDevice device);
    }
}
