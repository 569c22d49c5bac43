/*
 * Shows one image full screen with pan and zoom, locked to the orientation the caller asks for.
 * onCreate reads the intent extras, then starts a Glide preload of the cover URL; whether that
 * succeeds or fails, it chains into the full-image load. Progress for the full image arrives
 * through a ProgressInterceptor listener keyed by the image URL and is shown as a percentage until
 * the load ends. Both loads fill Glide's disk cache, and the zoom view is fed the cached file
 * named by the Glide safe key, or the path itself when that is a local file. Back returns whether
 * the full image loaded.
 */
package com.raltarix.meiyu.littledance.homework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.myglide.ProgressInterceptor;
import com.raltarix.meiyu.littledance.myglide.ProgressListener;
import com.raltarix.meiyu.littledance.utils.FileUtils;

public class ImageViewerActivity extends Activity implements View.OnClickListener, SubsamplingScaleImageView.OnStateChangedListener {

    /**
     * Result code passed to setResult when the viewer closes, together with the load_ok extra.
     */
    public static final int ACTIVITY_VIEW_IMAGE_RESULT = 0x1020;

    private TextView m_tvDownload;
    private SubsamplingScaleImageView imageView;

    private ImageView iv_back;
    private boolean m_isPortrait;
    private String m_imageUrl;
    private String m_coverUrl;
    /**
     * Set only when the full image, not the cover, finishes loading; reported to the caller on
     * exit.
     */
    private boolean m_load_ok = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        preload();
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private void preload() {
        // Defaults to portrait when the caller omits the extra.
        m_isPortrait = getIntent().getBooleanExtra("isPortrait", true);
        m_imageUrl = getIntent().getStringExtra("image_url");
        m_coverUrl = getIntent().getStringExtra("cover_url");
        setRequestedOrientation(m_isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void initView() {
        m_load_ok = false;

        imageView = findViewById(R.id.imageView);
        imageView.setOnStateChangedListener(this);

        m_tvDownload = (TextView) findViewById(R.id.tv_download);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // The zoom view may overlap the back button, so the button is moved to the top of its
        // parent's drawing order.
        iv_back.bringToFront();

        loadImageCover(this, m_coverUrl);
    }

    private void loadImageCover(Activity activity, String coverUrl) {
        final Activity context = activity;
        final String path = coverUrl;

        // preload() fetches without a view target, so the Drawable is not drawn; the zoom view is
        // given a file path read back from the disk cache instead.
        GlideApp.with(context).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A missing or failed cover does not stop the full image from loading.
                loadImage1(context, m_imageUrl);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadImage1(context, m_imageUrl);

                // The file name comes from FileUtils.getGlide4_SafeKey applied to the URL and is
                // joined to the app image cache dir; if that file exists the cover is shown from
                // it, otherwise path is used directly when it is already a local file.
                String fName = FileUtils.getGlide4_SafeKey(path);
                String fPath = ApplicationImpl.getAppImageCacheDir() + "/" + fName;

                if(!fPath.isEmpty() && FileUtils.isFile(fPath)) {
                    imageView.setImage(ImageSource.uri(fPath));
                } else if(!path.isEmpty() && FileUtils.isFile(path)) {
                    imageView.setImage(ImageSource.uri(path));
                }

                return false;
            }
        }).preload();
    }

    private void loadImage1(Activity activity, String imageUrl) {
        // Without a full-image URL nothing more loads, so the screen keeps whatever cover it shows
        // and load_ok stays false.
        if (TextUtils.isEmpty(m_imageUrl)) {
            return;
        }
        final Activity context = activity;
        final String path = imageUrl;
        ProgressInterceptor.addListener(imageUrl, new ProgressListener() {
            @Override
            public void onProgress(final int progress) {
                // Progress updates are posted to the UI thread before the text view is touched.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String content = progress + "%";
                        m_tvDownload.setText(content);
                    }
                });
            }
        });
        // skipMemoryCache with DiskCacheStrategy.ALL keeps the image out of memory and on disk,
        // which the file-based display below depends on.
        RequestOptions options = new RequestOptions().dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
        if (TextUtils.isEmpty(m_imageUrl)) {
            options.placeholder(R.drawable.ic_big_def).error(R.drawable.ic_big_def);
        }
        GlideApp.with(context).load(path).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The progress listener is removed on both outcomes so no further updates reach
                // this activity.
                ProgressInterceptor.removeListener(path);
                m_tvDownload.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                ProgressInterceptor.removeListener(path);
                m_tvDownload.setVisibility(View.GONE);
                m_load_ok = true;

                String fName = FileUtils.getGlide4_SafeKey(path);
                String fPath = ApplicationImpl.getAppImageCacheDir() + "/" + fName;

                if(!fPath.isEmpty() && FileUtils.isFile(fPath)) {
                    WindowManager wm = context.getWindowManager();
                    int nWidth = wm.getDefaultDisplay().getWidth();
                    int nHeight = wm.getDefaultDisplay().getHeight();

                    // The scale fits the image width to the screen width. Example: on a screen
                    // 1080 wide, an image 540x400 is landscape, so in portrait it is rotated 90°
                    // and scale becomes 1080/400 = 2.7; max zoom is then 5.4, and since 2.7 > 2
                    // the minimum zoom is set to 1.35.
                    int h = resource.getIntrinsicHeight();
                    int w = resource.getIntrinsicWidth();
                    float scale = nWidth / (float)w;
                    // landscape image in portrait mode: rotate and fit its height to the screen width
                    if (w > h && m_isPortrait) {
                        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_90);
                        wm.getDefaultDisplay().getHeight();
                        scale = wm.getDefaultDisplay().getWidth() / (float)h;
                    }
                    // Images wider than the screen get scale 1: width 2160 on a 1080 screen gives
                    // 0.5, raised to 1, so max zoom is 2 and the default minimum scale type is
                    // kept.
                    if (scale - 1.0 < 0) {
                        scale = 1;
                    }
                    imageView.setMaxScale(2.0f * scale); // 最大拉伸的倍数
                    if (scale > 2) {
                        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                        imageView.setMinScale(scale / 2);
                    }

                    imageView.setImage(ImageSource.uri(fPath));
                } else if(!path.isEmpty() && FileUtils.isFile(path)) {
                    imageView.setImage(ImageSource.uri(path));
                }

                return false;
            }
        }).preload();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The launching intent is reused as the result, so the caller gets its own extras back
        // plus load_ok.
        intent.putExtra("load_ok", m_load_ok);
        setResult(ACTIVITY_VIEW_IMAGE_RESULT, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the progress listener in case the activity closes while the full image is
        // still downloading.
        if (!TextUtils.isEmpty(m_imageUrl)) {
            ProgressInterceptor.removeListener(m_imageUrl);
        }
        super.onDestroy();
    }

    /**
     * Zooming and panning re-raise the back button so it stays above the image.
     */
    @Override
    public void onScaleChanged(float newScale, int origin) {
        iv_back.bringToFront();
    }

    @Override
    public void onCenterChanged(PointF newCenter, int origin) {
        iv_back.bringToFront();
    }
}
