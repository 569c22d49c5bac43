/*
 * BaseAdapter that shows video materials as cover-and-title cells; tapping a cover opens the video
 * player. The caller supplies the list with setData, and getView reuses views through a ViewHolder
 * stored as the view's tag.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.ZxwVPlayerActivity;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

import java.util.List;

public class VideoMaterialOverviewAdapter extends BaseAdapter {
    private List<MaterialInfo> mMaterialInfoList;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public VideoMaterialOverviewAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list reference without notifying; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<MaterialInfo> materialInfoList) {
        mMaterialInfoList = materialInfoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no cells are requested.
        if (mMaterialInfoList == null) {
            return 0;
        }
        return mMaterialInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        if (mMaterialInfoList == null) {
            return null;
        }
        return mMaterialInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // getView is only called for positions below getCount, so the list is non-null here; the
        // entry itself may still be null.
        MaterialInfo materialInfo = mMaterialInfoList.get(i);

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_image_with_title, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView)view.findViewById(R.id.tv_title);
            viewHolder.mCover = (ImageView)view.findViewById(R.id.iv_cover);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // rebind on every call so a recycled view opens its current item
        viewHolder.mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (materialInfo != null) {
                    openVPlayerActivity(materialInfo, true);
                }
            }
        });

        if (materialInfo != null) {
            viewHolder.mTitle.setText(materialInfo.getOrigin_name());
            // The placeholder is set before the Glide load so that a reused view does not show the
            // previous item's cover while loading.
            viewHolder.mCover.setImageResource(R.drawable.ic_big_def);
            if (mContext != null) {
                GlideApp.with(mContext).load(materialInfo.getCover_path()).placeholder(R.drawable.ic_big_def).into(viewHolder.mCover);
            }
        } else {
            // For a null entry, the title is cleared and any pending Glide load on the cover is
            // cancelled before the placeholder is shown, so a late load cannot overwrite it.
            viewHolder.mTitle.setText("");
            if (mContext != null) {
                GlideApp.with(mContext).clear(viewHolder.mCover);
            }
            viewHolder.mCover.setImageResource(R.drawable.ic_big_def);
        }
        return view;
    }

    /**
     * Builds the same read-only, full-screen player intent as the video browse fragment, using the
     * adapter's context to start the activity.
     */
    private void openVPlayerActivity(MaterialInfo materialInfo, boolean autoplay) {
        MediaFileInfo mediaFileInfo = new MediaFileInfo(materialInfo);
        mediaFileInfo.setOrigin_name(materialInfo.getOrigin_name());

        Intent intent = new Intent();
        intent.putExtra("media_file", mediaFileInfo);
        intent.putExtra("editable", false);
        intent.putExtra("curPos", 0);
        intent.putExtra("isFull", autoplay);
        intent.putExtra("quitWhenNotFull", true);
        intent.putExtra("isScreenCaptureEnable", false);

        intent.setClass(mContext, ZxwVPlayerActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Caches the title and cover lookups for a reused cell.
     */
    class ViewHolder
    {
        TextView mTitle;
        ImageView mCover;
    }
}
