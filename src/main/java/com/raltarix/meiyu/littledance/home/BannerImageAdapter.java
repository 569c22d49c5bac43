/*
 * Supplies the pages of a banner carousel. The banner library's BannerAdapter holds the list
 * passed to the constructor, calls onCreateHolder to build an image page, then calls onBindView to
 * load each entry's image URL into that page through GlideUtils.
 */
package com.raltarix.meiyu.littledance.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<BannerImageInfo, BannerImageAdapter.BannerViewHolder> {
    Context mContext;
    LayoutInflater layoutInflater;

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public BannerViewHolder(View view) {
            super(view);
            // The image view is looked up once per holder, so binding does not search the view
            // tree again.
            this.imageView = view.findViewById(R.id.iv_banner);
        }
    }

    public BannerImageAdapter(Context context, List<BannerImageInfo> mData) {
        super(mData);
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout root's own params, so the next line sets
        // match-parent params to make each page fill the banner.
        View view = layoutInflater.inflate(R.layout.item_image, null, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerImageInfo data, int position, int size) {
        GlideUtils.getInstance().loadImage(mContext, data.getImage(), holder.imageView);
    }
}
