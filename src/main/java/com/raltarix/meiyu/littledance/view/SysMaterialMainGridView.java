/*
 * Lists media items either as a three-column grid or as a horizontal row. Its adapter shows
 * resource items with a fixed cover and a title, and other items with a loaded thumbnail and, for
 * videos, a play icon. initAdapter must run once before updateData, since updateData uses the
 * adapter that initAdapter creates. Taps are forwarded to an optional HwkMediaCallback, except for
 * add-type items.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class SysMaterialMainGridView extends RecyclerView {
    private MaterialAdapter mAdapter;
    private List<MediaFileInfo> mList = new ArrayList<>();
    private HwkMediaCallback mCallback;
    public SysMaterialMainGridView(@NonNull Context context) {
        super(context);
    }

    public SysMaterialMainGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SysMaterialMainGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the whole list and redraws every row; mAdapter is null until initAdapter has run.
     */
    public void updateData(List<MediaFileInfo> dataList) {
        mList = dataList;
        mAdapter.setNewInstance(mList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    static class MaterialAdapter extends BaseQuickAdapter<MediaFileInfo, BaseViewHolder> {
        public MaterialAdapter() {
            super(R.layout.item_material_overview);
        }

        @Override
        protected void convert(BaseViewHolder holder, MediaFileInfo item) {
            // Rows are recycled, so the title and play icon are hidden first and re-shown only
            // where the current item needs them.
            holder.setGone(R.id.ll_title,true);
            holder.setGone(R.id.iv_play,true);
            // Items with a positive res_id get the fixed material cover and their origin name;
            // items with 0 or less load an image instead.
            if (item.getRes_id() > 0) {
                holder.setGone(R.id.ll_title,false);
                holder.setImageResource(R.id.iv_src,R.drawable.cover_material);
                holder.setText(R.id.tv_title, item.getOrigin_name());
            } else {
                String coverPath = item.getCoverImagePath();
                // The cover image path is used when set; items without one fall back to the image
                // path.
                if (!TextUtils.isEmpty(coverPath)) {
                    GlideUtils
                            .getInstance()
                            .loadImage(getContext(), coverPath, (ImageView) holder.getView(R.id.iv_src));
                } else {
                    GlideUtils
                            .getInstance()
                            .loadImage(getContext(), item.getImagePath(), (ImageView) holder.getView(R.id.iv_src));
                }
                // The play icon is shown only for video items.
                holder.setGone(R.id.iv_play,!item.getIsVideo());
            }
        }
    }

    public void initAdapter(boolean bGrid) {
        mAdapter = new MaterialAdapter();
        // true gives a three-column grid; false gives a single horizontal row.
        if (bGrid) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(HORIZONTAL);
            setLayoutManager(layoutManager);
        }

        setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Reads the item from the adapter's current data, so it matches the latest list
                // passed to updateData.
                MediaFileInfo mMediaFileInfo = mAdapter.getData().get(position);
                if (mMediaFileInfo.getIsAudio()) {
                    audioItemClick((ImageView) view.findViewById(R.id.iv_src), mMediaFileInfo);
                }

                // Audio items also reach the callback after audioItemClick; add-type items never
                // reach it.
                if (mCallback != null && !mMediaFileInfo.isAddType()) {
                    mCallback.onMediaItemClick((ImageView) view.findViewById(R.id.iv_src), mMediaFileInfo);
                }
            }
        });
    }

    public void setHwkMediaCallback(HwkMediaCallback callback) {
        mCallback = callback;
    }

    /**
     * Gets the tapped row's thumbnail view together with its item.
     */
    public interface HwkMediaCallback {
        void onMediaItemClick(ImageView imageView, MediaFileInfo item);
    }

    private void audioItemClick(ImageView view, MediaFileInfo item) {
    }
}
