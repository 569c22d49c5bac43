/*
 * Shows a two-column grid of help videos fetched from the server and opens a player for the tapped
 * one. onCreate reads the current user's profile, then builds the grid, the adapter and the
 * request in that order, because the request callback fills the adapter and reads the profile.
 * Students see only videos whose file path carries the student suffix, and everyone else sees the
 * full list. The request's Disposable is kept so that onDestroy can cancel it.
 */
package com.raltarix.meiyu.littledance.my.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.HelpVideo;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class UserManualActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private HelpVideoAdapter mAdapter;
    private MySelfInfo mSelfInfo;
    private ArrayList<HelpVideo> mList = new ArrayList<>();
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_user_manual);
        // Read before the request is sent, because onSuccess uses it to decide whether to filter
        // the list.
        mSelfInfo = getMyselfInfo();
        initView();
        initAdapter();
        initViewModel();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("使用帮助");
        findViewById(R.id.iv_back).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        //设置表格布局管理器
        mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void initAdapter() {
        mAdapter = new HelpVideoAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        // Passes the tapped video's title and file path as extras to the player screen; the
        // position indexes the adapter's data, which is mList after a successful load.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("video_name", mAdapter.getItem(position).getTitle());
                intent.putExtra("video_url", mAdapter.getItem(position).getFile_path());
                intent.setClass(UserManualActivity.this, HelpVideoPlayerActivity.class);
                startActivity(intent);
            }
        });

        // Shown while the adapter holds no items, including after an error, where onError only
        // shows a toast.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        mAdapter.setEmptyView(emptyView);
    }


    private void initViewModel() {
        // Kept so that onDestroy can cancel a request still in flight.
        mDisposable = requestHelpVideos();
    }

    public Disposable requestHelpVideos() {
        // Posts to the help video endpoint with the app token as the Authorization header, and the
        // proxy unwraps BaseResponseData into the List<HelpVideo> the callback receives. The
        // trailing empty braces make an anonymous subclass, whose generic superclass keeps the
        // type arguments readable through reflection.
        return ((PostRequest) EasyHttp.post(Api.getServer() + "/app/help/videoList").headers("Authorization",
                ApplicationImpl.getApp().getToken())).execute(new CallBackProxy<BaseResponseData<List<HelpVideo>>, List<HelpVideo>>(
                new SimpleCallBack<List<HelpVideo>>() {
                    @Override
                    public void onSuccess(List<HelpVideo> helpVideos) {
                        // A null payload leaves the grid untouched, so the empty view stays up.
                        if (helpVideos != null) {
                            // Student filter: a path such as intro_stu.mp4 or intro_stu.m3u8 is
                            // kept, while intro.mp4 and a null path are dropped. With no profile,
                            // or for non-students, every video is added.
                            if (mSelfInfo != null && mSelfInfo.isStudent()) {
                                for (int i = 0; i < helpVideos.size(); i++) {
                                    HelpVideo helpVideo = helpVideos.get(i);
                                    String url = helpVideo.getFile_path();
                                    if (url != null && (url.endsWith("_stu.m3u8") || url.endsWith("_stu.mp4"))) {
                                        mList.add(helpVideo);
                                    }
                                }
                            } else {
                                mList.addAll(helpVideos);
                            }
                            // The adapter is given mList itself, so it shows whatever mList holds.
                            mAdapter.setNewInstance(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }


                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(UserManualActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the request's callbacks, so onSuccess and onError do not touch this
        // activity's views after it is destroyed.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    public class HelpVideoAdapter extends BaseQuickAdapter<HelpVideo, BaseViewHolder> {

        public HelpVideoAdapter() {
            super(R.layout.item_help_video);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, HelpVideo item) {
            if (helper == null) {
                return;
            }
            helper.setText(R.id.tv_video_name, item.getTitle());
            // A null cover path becomes an empty string before it is handed to the image loader.
            String url = item.getCover_path() == null ? "" : item.getCover_path();
            GlideUtils.getInstance().loadImage(getContext(), url, (ImageView) helper.getView(R.id.iv_cover));
        }
    }
}
