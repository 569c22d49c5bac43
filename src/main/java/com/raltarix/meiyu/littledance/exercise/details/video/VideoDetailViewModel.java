/*
 * Fetches one lesson's details from the server and publishes the result through a LiveData that
 * the detail activity observes; a failed request publishes null. combinationData turns the same
 * data into the three rows shown by VideoDetailAdapter: user info, a section header and the
 * description text.
 */
package com.raltarix.meiyu.littledance.exercise.details.video;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.exercise.model.VideoDetailInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.XLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailViewModel extends ViewModel {
    MutableLiveData<VideoDetailInfo> detailInfoLiveData = new MutableLiveData<>();

    /**
     * Returns null for null input; otherwise it always returns three items in a fixed order.
     */
    public List<MultiItemEntity> combinationData(VideoDetailInfo info) {
        if (info == null) {
            return null;
        }
        List<MultiItemEntity> items = new ArrayList<>();
        String avatarUrl = null;
        if (info.getMain_teacher() != null) {
            avatarUrl = info.getMain_teacher().getAvatar();
        }
        // The message joins the video name (empty when null), the sub-video count (0 when the list
        // is absent) and the learner count. For the name "Basics", 3 subs and 12 learners it reads
        // "Basics 3节 12人学习过".
        String lessonMsg = (info.getVideo_name() == null ? "" : info.getVideo_name()) + " "
                + (info.getVideo_sub() == null ? 0 : info.getVideo_sub().size()) + "节 "
                + info.getLearn_count() + "人学习过";
        items.add(new ItemUserInfo(avatarUrl, info.getName(), lessonMsg));
        items.add(new TextViewTitleInfo("课程介绍"));
        items.add(new TextViewNormalInfo(info.getDescription()));
        return items;
    }

    public Disposable getDetailData(int id) {
        // Posts the id with the app token as the Authorization header. CallBackProxy unwraps
        // BaseResponseData, so the callback receives a VideoDetailInfo directly, and each result
        // replaces the LiveData value.
        return EasyHttp.post(Api.getServer() + "/app/appQualityCourse/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<VideoDetailInfo>, VideoDetailInfo>(new SimpleCallBack<VideoDetailInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        XLog.e("获取视频课详情失败：" + e.getMessage());
                        // Publishes null so the observer still runs and can tell a failure apart
                        // from loaded data.
                        detailInfoLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(VideoDetailInfo detailInfo) {
                        detailInfoLiveData.setValue(detailInfo);
                    }
                }) {
                });
    }

    public LiveData<VideoDetailInfo> getDetailInfoLiveData() {
        return detailInfoLiveData;
    }
}
