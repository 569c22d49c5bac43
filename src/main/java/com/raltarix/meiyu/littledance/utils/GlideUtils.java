/*
 * Loads images into ImageViews through GlideApp from a shared, lazily created instance. Every
 * loader shows a placeholder while loading and the same drawable on error, with animation off. The
 * loadRoundImage variants differ from loadImage only in using ic_def instead of ic_big_def, and
 * only loadRoundAvatar crops to a circle.
 */
package com.raltarix.meiyu.littledance.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.myglide.GlideApp;

public class GlideUtils {

    private volatile static GlideUtils instance;

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * check inside it keeps two racing first callers from creating two instances.
     */
    public static GlideUtils getInstance() {
        if (instance == null) {
            synchronized (GlideUtils.class) {
                if (instance == null) {
                    instance = new GlideUtils();
                }
            }
        }
        return instance;
    }

    public void loadImage(Context context, int resId, ImageView imageView) {
        GlideApp.with(context).load(resId).apply(new RequestOptions().placeholder(R.drawable.ic_big_def).dontAnimate().error(R.drawable.ic_big_def)).into(imageView);
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.ic_big_def).dontAnimate().error(R.drawable.ic_big_def)).into(imageView);
    }

    public void loadRoundImage(Context context, int resId, ImageView imageView) {
        GlideApp.with(context).load(resId).apply(new RequestOptions().placeholder(R.drawable.ic_def).dontAnimate().error(R.drawable.ic_def)).into(imageView);
    }

    public void loadRoundImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.ic_def).dontAnimate().error(R.drawable.ic_def)).into(imageView);
    }

    public void loadRoundAvatar(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_def).dontAnimate().error(R.drawable.ic_def);
        GlideApp.with(context).load(url).apply(options.circleCrop()).into(imageView);
    }
}
