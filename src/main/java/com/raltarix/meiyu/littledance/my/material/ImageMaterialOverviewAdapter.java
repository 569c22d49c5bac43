/*
 * Backs a ListView-style widget with a list of image materials: each row shows the title and
 * cover, and tapping the cover opens ImageViewerActivity with the cover and full image URLs. Data
 * comes in through setData, and getCount reports zero while no list is set, so the widget asks for
 * row views only once a list exists. Row views are reused through a ViewHolder stored as the
 * view's tag.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.ImageViewerActivity;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

import java.util.List;

/**
 * 图片素材概览页的适配器
 */
public class ImageMaterialOverviewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<MaterialInfo> mMaterialInfoList;

    public ImageMaterialOverviewAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only swaps the reference and does not copy the list; the caller must call
     * notifyDataSetChanged for the widget to redraw.
     */
    public void setData(List<MaterialInfo> materialInfoList) {
        mMaterialInfoList = materialInfoList;
    }

    @Override
    public int getCount() {
        return mMaterialInfoList == null ? 0 : mMaterialInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when no list is set; with a list, an out-of-range
        // position still throws.
        return mMaterialInfoList == null ? null : mMaterialInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the data is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MaterialInfo materialInfo = mMaterialInfoList.get(position);
        ViewHolder holder;
        // The first call inflates the row and caches its two views in the tag; later calls reuse
        // them and skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_image_with_title, parent, false);
            holder = new ViewHolder();
            holder.mTitle = convertView.findViewById(R.id.tv_title);
            holder.mCover = convertView.findViewById(R.id.iv_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 每次绑定都重新设置，避免复用的视图打开之前的图片
        holder.mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (materialInfo == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("cover_url", materialInfo.getCover_path());
                intent.putExtra("image_url", materialInfo.getFull_path());
                // The viewer is told to show portrait for every image.
                intent.putExtra("isPortrait", true);
                intent.setClass(mContext, ImageViewerActivity.class);
                mContext.startActivity(intent);
            }
        });
        if (materialInfo != null) {
            holder.mTitle.setText(materialInfo.getOrigin_name());
            String imageUrl = TextUtils.isEmpty(materialInfo.getCover_path()) ? materialInfo.getFull_path() : materialInfo.getCover_path();
            if (mContext != null) {
                GlideApp.with(mContext).load(imageUrl).placeholder(R.drawable.ic_big_def).into(holder.mCover);
            }
        } else {
            holder.mTitle.setText("");
            if (mContext != null) {
                GlideApp.with(mContext).clear(holder.mCover);
            }
            holder.mCover.setImageResource(R.drawable.ic_big_def);
        }
        return convertView;
    }

    /**
     * Holds the looked-up views of one row.
     */
    class ViewHolder {
        TextView mTitle;
        ImageView mCover;
    }
}
