/*
 * Displays the material home page as a vertical list with one row per MaterialType, and each row's
 * view type is the ordinal of its media type. Image and video rows hold a grid and a "more" link.
 * The music row holds a horizontal list of categories. Taps on these open SystemMaterialActivity
 * with a "type" extra, and music taps also pass "musicTypeId". Data arrives later through the
 * update methods. Each one stores its list and refreshes a fixed row, and onBindViewHolder then
 * pushes the stored list into that row's inner adapter. The nested holders reach the Context
 * through the shared static mContext.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialClassificationInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

import java.util.List;

public class SysMaterialTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MaterialType> mTypeList;
    /**
     * Static so the static nested holders can reach it. It is assigned only while null, so after
     * the first onCreateViewHolder it keeps that first parent's context for every adapter
     * instance.
     */
    public static Context mContext;//在此保存上下文信息，便于内部类使用

    /**
     * Each adapter field below is reassigned on every bind to the inner adapter of the holder just
     * bound. It therefore refers to the most recently bound row's adapter.
     */
    private List<MaterialInfo> mImageMaterialList;
    private ImageMaterialOverviewAdapter mImageMaterialOverviewAdapter;
    private List<MaterialClassificationInfo> mMusicMaterialTypeList;
    private MusicMaterialOverviewAdapter mMusicMaterialOverviewAdapter;
    private List<MaterialInfo> mVideoMaterialList;
    private VideoMaterialOverviewAdapter mVideoMaterialOverviewAdapter;

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        GridView mGridView;
        TextView mTvMore;
        ImageMaterialOverviewAdapter mImageMaterialOverviewAdapter;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mGridView = itemView.findViewById(R.id.grid_view);
            mTvMore = itemView.findViewById(R.id.tv_more);
            // Opens the full image list. The "type" extra carries the image ordinal, and the
            // activity reads it to pick its fragment.
            mTvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("type", MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE.ordinal());
                    intent.setClass(mContext, SystemMaterialActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // Built once per holder and reused on every rebind. It depends on mContext, which
            // onCreateViewHolder sets before constructing any holder.
            mImageMaterialOverviewAdapter = new ImageMaterialOverviewAdapter(mContext);
            mGridView.setAdapter(mImageMaterialOverviewAdapter);
        }
    }

    private static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        RecyclerView mRecyclerView;
        MusicMaterialOverviewAdapter mMusicMaterialOverviewAdapter;
        /**
         * Time of the last accepted click. Zero means no click has been accepted yet, so the first
         * click always passes.
         */
        private long mLastClickTime = 0;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mRecyclerView = itemView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            mRecyclerView.setLayoutManager(layoutManager);

            mMusicMaterialOverviewAdapter = new MusicMaterialOverviewAdapter();
            mMusicMaterialOverviewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    long nowTs = System.currentTimeMillis();
                    // Drops a click that comes within 1000 ms of the last accepted one. For
                    // example, clicks at 5000, 5800 and 6100 ms give: 5000 accepted, 5800 dropped
                    // (800 ≤ 1000), and 6100 accepted (1100 > 1000), since the time only moves on
                    // accepted clicks.
                    if ((mLastClickTime > 0) && ((nowTs - mLastClickTime) <= 1000)) {
                        return;
                    }
                    mLastClickTime = nowTs;

                    // The category comes from the inner adapter's current data at the clicked
                    // position. Its id becomes "musicTypeId" for the opened activity.
                    MaterialClassificationInfo materialClassificationInfo = mMusicMaterialOverviewAdapter.getData().get(position);
                    Intent intent = new Intent();
                    intent.putExtra("type", MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal());
                    intent.putExtra("musicTypeId", materialClassificationInfo.getId());
                    intent.setClass(mContext, SystemMaterialActivity.class);
                    mContext.startActivity(intent);
                }
            });
            mRecyclerView.setAdapter(mMusicMaterialOverviewAdapter);
        }
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        TextView mTvMore;
        GridView mGridView;
        VideoMaterialOverviewAdapter mVideoMaterialAdapter;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvMore = itemView.findViewById(R.id.tv_more);
            mTvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("type", MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO.ordinal());
                    intent.setClass(mContext, SystemMaterialActivity.class);
                    mContext.startActivity(intent);
                }
            });
            mGridView = itemView.findViewById(R.id.grid_view);
            mVideoMaterialAdapter = new VideoMaterialOverviewAdapter(mContext);
            mGridView.setAdapter(mVideoMaterialAdapter);
        }
    }

    public SysMaterialTypeAdapter(List<MaterialType> typeList) {
        mTypeList = typeList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the first call fills the static context. Later parents with other contexts do not
        // replace it.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        // viewType is the ordinal returned by getItemViewType, so each media type maps to its own
        // layout and holder class.
        if (viewType == MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE.ordinal()) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_image, parent, false);
            ImageViewHolder imageViewHolder = new ImageViewHolder(itemView);
            return imageViewHolder;
        } else if (viewType == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO.ordinal()) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_music, parent, false);
            MusicViewHolder musicViewHolder = new MusicViewHolder(itemView);
            return musicViewHolder;
        } else if (viewType == MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO.ordinal()) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_video, parent, false);
            VideoViewHolder videoViewHolder = new VideoViewHolder(itemView);
            return videoViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the position, decides how the row is filled, which matches the
        // layout chosen in onCreateViewHolder.
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.mTvTitle.setText(mTypeList.get(position).getTitle());
            // A null or empty list skips the refresh, so the grid keeps whatever data its adapter
            // already had.
            if ((mImageMaterialList != null) && (mImageMaterialList.size() > 0)) {
                mImageMaterialOverviewAdapter = imageHolder.mImageMaterialOverviewAdapter;
                mImageMaterialOverviewAdapter.setData(mImageMaterialList);
                mImageMaterialOverviewAdapter.notifyDataSetChanged();
            }
        } else if (holder instanceof MusicViewHolder) {
            MusicViewHolder musicHolder = (MusicViewHolder) holder;
            musicHolder.mTvTitle.setText(mTypeList.get(position).getTitle());
            if ((mMusicMaterialTypeList != null) && (mMusicMaterialTypeList.size() > 0)) {
                RecyclerView recyclerView = musicHolder.mRecyclerView;
                mMusicMaterialOverviewAdapter = musicHolder.mMusicMaterialOverviewAdapter;
                // setNewInstance replaces the quick adapter's data list with the stored category
                // list before the redraw.
                mMusicMaterialOverviewAdapter.setNewInstance(mMusicMaterialTypeList);
                mMusicMaterialOverviewAdapter.notifyDataSetChanged();
            }
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.mTvTitle.setText(mTypeList.get(position).getTitle());
            if ((mVideoMaterialList != null) && (mVideoMaterialList.size() > 0)) {
                mVideoMaterialOverviewAdapter = videoHolder.mVideoMaterialAdapter;
                mVideoMaterialOverviewAdapter.setData(mVideoMaterialList);
                mVideoMaterialOverviewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal doubles as the view type. It must match the ordinal checks in
        // onCreateViewHolder.
        return mTypeList.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    /**
     * Refreshes position 0 only, so the image MaterialType must be first in the list given to the
     * constructor for this update to show.
     */
    public void updateImageData(List<MaterialInfo> imageList) {
        mImageMaterialList = imageList;
        notifyItemChanged(0);
    }

    /**
     * Refreshes position 1, which assumes the music type is second in the type list.
     */
    public void updateMusicData(List<MaterialClassificationInfo> typeTreeList) {
        mMusicMaterialTypeList = typeTreeList;
        notifyItemChanged(1);
    }

    /**
     * Refreshes position 2, which assumes the video type is third in the type list.
     */
    public void updateVideoData(List<MaterialInfo> videoList) {
        mVideoMaterialList = videoList;
        notifyItemChanged(2);
    }

    //素材类型
    public static class MaterialType {
        /**
         * Pairs a media type, which drives the row's view type, with the title shown in that row.
         */
        private MediaFileInfo.MediaItemType type;
        private String title;

        public MaterialType(MediaFileInfo.MediaItemType type, String title) {
            this.type = type;
            this.title = title;
        }

        public MediaFileInfo.MediaItemType getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }
    }
}
