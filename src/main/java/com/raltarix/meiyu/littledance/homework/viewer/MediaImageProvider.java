/*
 * Binds an image item's cover into iv_src and sizes the view, for this provider and its
 * subclasses. A media path that is a local file is loaded directly. Otherwise, a file named by
 * FileUtils.getGlide4_SafeKey(path) in the app image cache directory decides the source: the media
 * path is loaded if that file exists, and the cover image if it does not.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.Tips;

public class MediaImageProvider extends BaseItemProvider<MediaFileInfo> {

    @Override
    public int getItemViewType() {
        return MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE.ordinal();
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MediaFileInfo item) {
        String imagePath = item.getCoverImagePath();
        ImageView image = holder.getView(R.id.iv_src);
        String mediaPath = item.getValidMediaPath();
        if (FileUtils.isFile(mediaPath)) {
            loadCoverImage(image, mediaPath, -2);
        } else {
            loadImage(image, mediaPath, imagePath);
        }
    }

    protected void loadCoverImage(ImageView view, String cover, int height) {
        // A null cover returns early, leaving both the image and its size unchanged.
        if (cover==null) return;
        GlideUtils.getInstance().loadImage(getContext(), cover, view);
        adjustImageSize(view, height);
    }

    protected void loadImage(ImageView view, String path, String cover) {
        if (path==null) return;
        String fileName = FileUtils.getGlide4_SafeKey(path);
        String fullPath = ApplicationImpl.getAppImageCacheDir()+"/"+fileName;
        // If no cached file exists, the cover path is loaded instead of the media path.
        if (fullPath.isEmpty() || !FileUtils.isFile(fullPath)) {
            GlideUtils.getInstance().loadImage(getContext(), cover, view);
        } else {
            GlideUtils.getInstance().loadImage(getContext(), path, view);
        }
        adjustImageSize(view, -2);
    }

    protected void adjustImageSize(ImageView view, int height) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        // Positive heights are treated as dp and converted, so 100 becomes Tips.dp2px(100). Zero
        // or negative values pass through unchanged, so -2 keeps WRAP_CONTENT.
        param.height = height>0 ? Tips.dp2px(height) : height;
        view.setLayoutParams(param);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_media_image;
    }
}
