/*
 * An image cell that binds like its parent, then raises the delete icon, using the
 * item_media_image_ex layout.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;

public class MediaImageExProvider extends MediaImageProvider {

    @Override
    public void convert(@NonNull BaseViewHolder holder, MediaFileInfo item) {
        super.convert(holder, item);
        ImageView delete = holder.getView(R.id.iv_delete);
        // Moves the delete icon to the top of its parent's drawing order so it stays visible over
        // the loaded image.
        delete.bringToFront();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_media_image_ex;
    }
}
