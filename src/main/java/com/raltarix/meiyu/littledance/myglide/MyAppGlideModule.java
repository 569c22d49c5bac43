/*
 * Configures Glide for the app. The disk cache is placed in the app's image cache directory with a
 * 250 MB cap. Network loads go through an OkHttp client carrying ProgressInterceptor, so download
 * progress reaches listeners registered per URL.
 */
package com.raltarix.meiyu.littledance.myglide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.raltarix.meiyu.littledance.ApplicationImpl;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 磁盘缓存放在图片缓存目录 (按 FileUtils.getGlide4_SafeKey 查找); 网络走 OkHttp 以报告下载进度
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes; the L suffix keeps the product a long.
     */
    private static final long DISK_CACHE_SIZE = 250L * 1024 * 1024;

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDiskCache(new DiskLruCacheFactory(ApplicationImpl.getAppImageCacheDir(), DISK_CACHE_SIZE));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ProgressInterceptor()).build();
        // Replaces Glide's default loader from GlideUrl to InputStream, so every URL image load
        // uses this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Stops Glide from scanning the manifest for older modules; this annotated module alone
        // configures it.
        return false;
    }
}
