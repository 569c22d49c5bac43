/*
 * Shows one article in a WebView with its read, like and favourite counts. onCreate builds the
 * views and creates the WebView in code. It then registers ViewModel observers and requests the
 * detail for the articleId extra, and the detail observer stores the article and fills the UI.
 * Tapping like or favourite sets a pending flag and sends a request. The matching observer acts
 * only while its flag is set and, on success, flips the local state and count instead of
 * refetching.
 */
package com.raltarix.meiyu.littledance.found;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.found.model.ArticleInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.XLog;

/**
 * 阅读文章
 */
public class ReadArticleActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_read, tv_zan, tv_love;// 阅读量,点赞量,收藏量
    private WebView webView;
    private ProgressBar pb_web;
    private FoundViewModel viewModel;

    /**
     * Latest detail from the server, changed locally by modifyLikeState and modifyLoveState; null
     * until the first detail arrives, and like or favourite taps are ignored while it is null.
     */
    private ArticleInfo article;
    /**
     * Set on click and cleared by the observer. LiveData hands its last value to a newly active
     * observer, so without these flags an old result could flip the counts again.
     */
    private boolean likePending, lovePending;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_read_article);
        // initViewModel runs last because its observers call updateUI, which uses tv_read and
        // webView.
        initView();
        initWebView();
        initViewModel();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_read = findViewById(R.id.tv_reading);
        tv_zan = findViewById(R.id.tv_zan);
        tv_zan.setOnClickListener(this);
        tv_love = findViewById(R.id.tv_favorite);
        tv_love.setOnClickListener(this);
    }

    private void initWebView() {
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        // The WebView is created with the application context and added to linearLayout in code;
        // onDestroy removes it from the same container.
        webView = new WebView(getApplicationContext());
        linearLayout.addView(webView);
        pb_web = findViewById(R.id.pb_web);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 允许JavaScript脚本运行
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        settings.setLoadWithOverviewMode(true);// 自适配屏幕
        settings.setSupportZoom(true);   //设置可以支持缩放
        settings.setBuiltInZoomControls(true);   //设置出现缩放工具
        settings.setDisplayZoomControls(false);  //去掉默认缩放按钮
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //优先使用缓存
        settings.setAllowFileAccess(true);  // 设置可在 webView 中调用本地文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置,可以自动打开新窗口
        settings.setLoadsImagesAutomatically(true);  // 设置自动加载图片
        settings.setDefaultTextEncodingName("utf-8");
        // setMixedContentMode exists from API 21; compatibility mode lets a secure page load some
        // insecure content.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new MyWebClient());
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(FoundViewModel.class);

        viewModel.getArticleDetail().observe(this, new Observer<ArticleInfo>() {
            @Override
            public void onChanged(ArticleInfo articleInfo) {
                // A null detail (posted on error) is ignored, leaving the screen as it was.
                if (null != articleInfo) {
                    article = articleInfo;
                    updateUI();
                }
            }
        });
        viewModel.getLikeData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if (!likePending) {
                    return;
                }
                likePending = false;
                if (result.isSuccess()) {
                    modifyLikeState();
                } else {
                    Tips.show("点赞失败");
                }
            }
        });
        viewModel.getFavoriteData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if (!lovePending) {
                    return;
                }
                lovePending = false;
                if (result.isSuccess()) {
                    modifyLoveState();
                } else {
                    Tips.show("收藏失败");
                }
            }
        });

        // A missing extra falls back to 0, which is still sent as the id.
        int articleId = getIntent().getIntExtra("articleId", 0);
        viewModel.requestArticleInfo(articleId);
    }

    private void updateUI() {
        if (null == article) {
            return;
        }

        tv_read.setText(String.valueOf(article.getView_count()));
        String title = article.getTitle();
        // Example: a 20-character title shows characters 1 to 10, then "...", then characters 16
        // to 20.
        if (!TextUtils.isEmpty(title)) {
            // 标题过长时保留前10个和后5个字符
            String showTitle = title;
            if (title.length() > 15) {
                showTitle = title.substring(0, 10) + "..." + title.substring(title.length() - 5);
            }

            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(showTitle);
        }

        String webUrl = article.getH5_url();
        XLog.d("webUrl==" + webUrl);

        // An empty url leaves the WebView blank, but the counts below are still shown.
        if (!TextUtils.isEmpty(webUrl)) {
            webView.loadUrl(webUrl);
        }

        showLikeLabel();
        showLoveLabel();
    }

    private void modifyLikeState() {
        // Mirrors a successful request locally: a liked article becomes unliked and its count
        // drops, e.g. 5 to 4; otherwise the count rises, e.g. 5 to 6. The server copy is not
        // reloaded.
        if (article.isLiked()) {
            article.setIs_liked(0);
            article.setLike_count(article.getLike_count() - 1);
        } else {
            article.setIs_liked(1);
            article.setLike_count(article.getLike_count() + 1);
        }

        showLikeLabel();
    }

    /**
     * Same flip for the collected state and its count.
     */
    private void modifyLoveState() {
        if (article.isCollected()) {
            article.setIs_collected(0);
            article.setCollect_count(article.getCollect_count() - 1);
        } else {
            article.setIs_collected(1);
            article.setCollect_count(article.getCollect_count() + 1);
        }
        showLoveLabel();
    }

    private void showLoveLabel() {
        tv_love.setText(String.valueOf(article.getCollect_count()));

        Drawable drawable = getResources().getDrawable(article.isCollected() ? R.drawable.love_select : R.drawable.love_def);
        // Minimum width is used for both sides, giving a square icon; setCompoundDrawables draws
        // nothing useful without explicit bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
        tv_love.setCompoundDrawables(drawable, null, null, null);

    }

    private void showLikeLabel() {
        tv_zan.setText(String.valueOf(article.getLike_count()));

        Drawable drawable = getResources().getDrawable(article.isLiked() ? R.drawable.zan_select : R.drawable.zan_def);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
        tv_zan.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * Feeds page-load progress into pb_web. Values below 100 are shown as they are, 100 hides the
     * bar, and negative values are ignored.
     */
    class MyWebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress < 0) {
                return;
            }

            if (newProgress < 100) {
                pb_web.setProgress(newProgress);
            } else {
                pb_web.setProgress(100);
                pb_web.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and closes the activity only when there is
        // none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            pageGoback();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            pageGoback();
        } else if (id == R.id.tv_zan && article != null) {
            likePending = true;
            viewModel.doLikeRequest(article.getId());
        } else if (id == R.id.tv_favorite && article != null) {
            lovePending = true;
            viewModel.doFavoriteRequest(article.getId());
        }
    }

    private void pageGoback() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before being destroyed, then the reference is
        // dropped.
        if (webView != null) {
            LinearLayout linearLayout = findViewById(R.id.linearLayout);
            linearLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
