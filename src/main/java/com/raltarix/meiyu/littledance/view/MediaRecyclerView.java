/*
 * A three-column grid for building a media list: an add tile plus image, audio and video items
 * with delete buttons. Taps and delete presses reach HwkMediaCallback with their adapter position.
 * The view never edits its own list, so changes appear only after updateData.
 * updateTranscodeProgress and setTranscodeComplete find a row through the item tagged on its
 * progress bar and draw progress over it.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.RecyclerMarginClickHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaRecyclerView extends RecyclerView {
    private MediaAdapter mAdapter;
    private HwkMediaCallback mCallback;
    private List<MediaFileInfo> mList;
    private boolean isEditModel;

    /**
     * Each constructor builds the adapter at once, so updateData and the transcode methods can be
     * called as soon as the view exists.
     */
    public MediaRecyclerView(Context context) {
        super(context);
        isEditModel = false;
        mList = new ArrayList<>();
        init();
    }

    public MediaRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isEditModel = false;
        mList = new ArrayList<>();
        init();
    }

    public MediaRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isEditModel = false;
        mList = new ArrayList<>();
        init();
    }

    private void init(){
        initAdapter();
        RecyclerMarginClickHelper.setOnMarginClickListener(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Rebinding hides every progress bar, so progress reappears only on the next
     * updateTranscodeProgress call.
     */
    public void updateData(List<MediaFileInfo> list){
        mList = list;
        mAdapter.setNewInstance(list);
        mAdapter.notifyDataSetChanged();
    }

    public void updateTranscodeProgress(String path, int progress){
        mAdapter.updateTranscodeProgress(path, progress);
    }

    public void setTranscodeComplete(String path){
        mAdapter.setTranscodeComplete(path);
    }

    private void initAdapter(){
        mAdapter = new MediaAdapter();
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Taps are ignored while no callback is set. Positions count the add tile when it
                // comes before the tapped item.
                if (mCallback==null) return;
                if (mAdapter.getData().get(position).isAddType()){
                    mCallback.onAddMediaItem();
                }else{
                    mCallback.onClickMediaItem(position);
                }

            }
        });

        // Only iv_delete is registered as a clickable child, so every child click reaching the
        // listener below carries this id. Removal itself is left to the callback.
        mAdapter.addChildClickViewIds(R.id.iv_delete);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId()==R.id.iv_delete){
                    if (mCallback!=null){
                        mCallback.onRemoveMediaItem(position);
                    }
                }
            }
        });
    }

    public void setHwkMediaCallback(HwkMediaCallback callback){
        this.mCallback = callback;
    }

    static class MediaAdapter extends BaseQuickAdapter<MediaFileInfo, BaseViewHolder> {

        public MediaAdapter() {
            super(R.layout.item_homework_cut);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, MediaFileInfo item) {
            String path = item.getCoverImagePath();
            // The item is tagged on the progress bar so the transcode methods can tell which item
            // a bound row shows. The bar is hidden on each bind because a recycled row may still
            // show another item's progress.
            RoundProgressBar progressBar = (RoundProgressBar)holder.getView(R.id.progressBar);
            if(progressBar!=null){
                progressBar.setTag(item);
                progressBar.setVisibility(View.GONE);
            }
            // tv_title is hidden by default and shown only for material audio.
            holder.setGone(R.id.tv_title, true);
            switch (item.getType()) {
                case MEDIATYPE_ADD:
                    holder.setGone(R.id.iv_delete, true);
                    holder.setGone(R.id.iv_play, true);
                    holder.setImageResource(R.id.iv_bg, R.drawable.icon_add_media);
                    break;
                case MEDIATYPE_AUDIO:
                    holder.setGone(R.id.iv_delete, false);
                    holder.setGone(R.id.iv_play, true);
                    if (item.getRes_id()>0){
                        holder.setImageResource(R.id.iv_bg, R.drawable.cover_material);
                        holder.setGone(R.id.tv_title, false);
                        holder.setText(R.id.tv_title, item.getOrigin_name());
                    }else{
                        loadImage(holder.getView(R.id.iv_bg), path);
                    }
                    break;
                case MEDIATYPE_IMAGE:
                    holder.setGone(R.id.iv_delete, false);
                    holder.setGone(R.id.iv_play, true);
                    // An image with an empty or null cover path loads its full path instead.
                    String source = TextUtils.isEmpty(path) ? item.getFull_path() : path;
                    loadImage(holder.getView(R.id.iv_bg), source);
                    break;
                case MEDIATYPE_VIDEO:
                    holder.setGone(R.id.iv_delete, false);
                    holder.setGone(R.id.iv_play, false);
                    loadImage(holder.getView(R.id.iv_bg), path);
                    break;
            }
        }

        private void loadImage(ImageView imageView, String path){
            // A null path skips loading and leaves the ImageView's previous image in place.
            if (path!=null){
                GlideUtils.getInstance().loadRoundImage(getContext(), path, imageView);
            }
        }

        /**
         * Scans bound rows from position 0 and updates only the first whose tagged item has the
         * given origin path. Rows off screen give null and are skipped. For a path p and progress
         * 40, the matching row shows its bar at 40 and hides its play badge.
         */
        public void updateTranscodeProgress(String path, int progress){
            for(int i=0; i<getItemCount(); i++){
                RoundProgressBar progressBar = (RoundProgressBar)getViewByPosition(i, R.id.progressBar);
                if(progressBar!=null && progressBar.getTag()!=null){
                    MediaFileInfo mediaFileInfo = (MediaFileInfo)progressBar.getTag();
                    if(mediaFileInfo!=null&&mediaFileInfo.getOrigin_Path()!=null
                            &&mediaFileInfo.getOrigin_Path().equals(path)){
                        ImageView playIv = (ImageView)getViewByPosition(i, R.id.iv_play);
                        if (progressBar.getVisibility()!=View.VISIBLE)
                            progressBar.setVisibility(View.VISIBLE);
                        if(playIv!=null)
                            playIv.setVisibility(View.GONE);
                        progressBar.setProgress(progress);
                        break;
                    }
                }
            }
        }

        /**
         * Uses the same lookup as updateTranscodeProgress. On the first match it hides the bar and
         * shows the play badge, whatever the item's type.
         */
        public void setTranscodeComplete(String path){
            for(int i=0; i<getItemCount(); i++){
                RoundProgressBar progressBar = (RoundProgressBar)getViewByPosition(i, R.id.progressBar);
                if(progressBar!=null && progressBar.getTag()!=null){
                    MediaFileInfo mediaFileInfo = (MediaFileInfo)progressBar.getTag();
                    if(mediaFileInfo !=null && mediaFileInfo.getOrigin_Path()!=null
                            && mediaFileInfo.getOrigin_Path().equals(path)){
                        progressBar.setVisibility(View.GONE);
                        ImageView playIv = (ImageView)getViewByPosition(i, R.id.iv_play);
                        if(playIv!=null)
                            playIv.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Positions are adapter positions at the time of the tap.
     */
    public interface HwkMediaCallback{
        void onClickMediaItem(int position);
        void onAddMediaItem();
        void onRemoveMediaItem(int pos);
    }
}
