/*
 * Wraps the app server's article endpoints in EasyHttp POST calls and publishes each outcome on
 * its own LiveData. Every request sends the app token in an Authorization header and unwraps a
 * BaseResponseData envelope through CallBackProxy. Each one returns the Disposable so callers can
 * cancel it. Failures reach observers as a null value or a failed BaseResult rather than an
 * exception, so observers must handle both. ArticleFragment reads the list data;
 * ReadArticleActivity reads the detail, like and favourite results.
 */
package com.raltarix.meiyu.littledance.found;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.found.model.ArticleInfo;
import com.raltarix.meiyu.littledance.found.model.ArticlesResult;
import com.raltarix.meiyu.littledance.found.model.FoundTopic;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.XLog;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class FoundViewModel extends ViewModel {

    // 发现界面顶部标签数据
    private MutableLiveData<List<FoundTopic>> topicData = new MutableLiveData<>();
    // 资讯页中的内容数据
    private MutableLiveData<ArticlesResult> articlePageList = new MutableLiveData<>();
    // 点赞
    private MutableLiveData<BaseResult> dolikeResult = new MutableLiveData<>();
    // 收藏
    private MutableLiveData<BaseResult> doLoveResult = new MutableLiveData<>();
    // 文章详情
    private MutableLiveData<ArticleInfo> articleData = new MutableLiveData<>();

    /**
     * Posts the topic list to topicData on success, or null on error.
     */
    public Disposable requestTopics() {
        Disposable dispos = EasyHttp.post(Api.getServer() + "/app/article/topics")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .execute(new CallBackProxy<BaseResponseData<List<FoundTopic>>, List<FoundTopic>>(new SimpleCallBack<List<FoundTopic>>() {
                    @Override
                    public void onError(ApiException e) {
                        topicData.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<FoundTopic> foundTopics) {
                        topicData.setValue(foundTopics);
                    }
                }) {
                });
        return dispos;
    }

    /**
     * Returns the mutable holder itself, so callers could also set values on it.
     */
    public MutableLiveData<List<FoundTopic>> getTopicData() {
        return this.topicData;
    }

    /**
     * Loads one page of 10 articles for a topic; page is 1-based as ArticleFragment uses it. On
     * error null is posted, which the list observer treats as the end of data.
     */
    public Disposable requestArticles(int page, int topicId) {
        Disposable dispos = EasyHttp.post(Api.getServer() + "/app/article/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .params("topic_id", String.valueOf(topicId))
                .execute(new CallBackProxy<BaseResponseData<ArticlesResult>, ArticlesResult>(new SimpleCallBack<ArticlesResult>() {
                    @Override
                    public void onError(ApiException e) {
                        articlePageList.setValue(null);
                    }

                    @Override
                    public void onSuccess(ArticlesResult articlesResult) {
                        articlePageList.setValue(articlesResult);
                    }
                }) {
                });
        return dispos;
    }

    public LiveData<ArticlesResult> getArticleData() {
        return this.articlePageList;
    }

    /**
     * Sends a like request for one article. Success posts true with the article id as text;
     * failure posts false with the exception message.
     */
    public Disposable doLikeRequest(final int articleId) {
        Disposable dispos = EasyHttp.post(Api.getServer() + "/app/article/like")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(articleId))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        dolikeResult.setValue(new BaseResult<>(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The id travels in the result so an observer can tell which article it
                        // belongs to.
                        dolikeResult.setValue(new BaseResult<>(true, String.valueOf(articleId)));
                    }
                }) {
                });
        return dispos;
    }

    public LiveData<BaseResult> getLikeData() {
        return this.dolikeResult;
    }

    /**
     * Same shape as doLikeRequest, but against the collect endpoint and posting to doLoveResult.
     */
    public Disposable doFavoriteRequest(final int articleId) {
        Disposable dispos = EasyHttp.post(Api.getServer() + "/app/article/collect")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(articleId))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        doLoveResult.setValue(new BaseResult<>(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        doLoveResult.setValue(new BaseResult<>(true, String.valueOf(articleId)));
                    }
                }) {
                });
        return dispos;
    }

    public LiveData<BaseResult> getFavoriteData() {
        return this.doLoveResult;
    }

    /**
     * Fetches one article's details. Errors are logged and post null.
     */
    public Disposable requestArticleInfo(int articleId) {
        Disposable dispos = EasyHttp.post(Api.getServer() + "/app/article/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(articleId))
                .execute(new CallBackProxy<BaseResponseData<ArticleInfo>, ArticleInfo>(new SimpleCallBack<ArticleInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        XLog.e("获取文章详情信息失败: " + e.toString());
                        articleData.setValue(null);
                    }

                    @Override
                    public void onSuccess(ArticleInfo articleInfo) {
                        // A null body posts nothing, so observers keep whatever value they last
                        // had.
                        if(null == articleInfo) {
                            return;
                        }
                        articleData.setValue(articleInfo);
                    }
                }) {
                });
        return dispos;
    }

    public LiveData<ArticleInfo> getArticleDetail() {
        return this.articleData;
    }
}
