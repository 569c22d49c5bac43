/*
 * Keeps the notice list in step with the local database. requestData publishes the server reply,
 * or null on failure, to messageLiveData. The activity passes that reply to addLocalData, which on
 * a new thread inserts each message for myselfId, queries every stored message for that id, and
 * sends the result to MainHandler, which posts it to localLiveData. setMyselfId must be called
 * before addLocalData, because the id keys both the insert and the query.
 */
package com.raltarix.meiyu.littledance.setting.message;

import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.db.DbManager;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.setting.model.MessageInfo;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

public class MessageListViewModel extends ViewModel {
    private int myselfId;
    /**
     * Built together with the ViewModel, so it uses the looper of the thread that creates it, the
     * main thread in MessageListActivity. setValue needs the main thread, which is why the worker
     * sends its result through this handler.
     */
    private MainHandler mHandler = new MainHandler(this);
    private MutableLiveData<List<MessageInfo>> messageLiveData = new MutableLiveData<>();
    private MutableLiveData<List<MessageInfo>> localLiveData = new MutableLiveData<>();

    public void setMyselfId(int myselfId) {
        this.myselfId = myselfId;
    }

    public void addLocalData(final List<MessageInfo> list) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null list from a failed request skips insertion, but the query below still
                // runs.
                if (null != list) {
                    for (MessageInfo info : list) {
                        DbManager.getInstance().insert(myselfId, info);
                    }
                }

                // Queried after the inserts, so the result includes the rows just stored.
                List<MessageInfo> localList = DbManager.getInstance().query(myselfId);

                Message message = Message.obtain();
                // Code 0 is the only one MainHandler acts on.
                message.what = 0;
                message.obj = localList;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    public Disposable requestData() {
        return EasyHttp.post(Api.getServer() + "/app/notice/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("access_token", ApplicationImpl.getApp().getToken())
                .execute(new CallBackProxy<BaseResponseData<List<MessageInfo>>, List<MessageInfo>>(new SimpleCallBack<List<MessageInfo>>() {
                    @Override
                    public void onError(ApiException e) {
                        messageLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<MessageInfo> msgs) {
                        messageLiveData.setValue(msgs);
                    }
                }) {
                });
    }

    public LiveData<List<MessageInfo>> getLiveData() {
        return messageLiveData;
    }

    public MutableLiveData<List<MessageInfo>> getLocalLiveData() {
        // Filled only through MainHandler, after each database query.
        return localLiveData;
    }

    static class MainHandler extends Handler {
        /**
         * Held weakly, so pending messages do not keep the ViewModel in memory.
         */
        private WeakReference<MessageListViewModel> vmodel;

        public MainHandler(MessageListViewModel vmodel) {
            this.vmodel = new WeakReference<>(vmodel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<MessageInfo> localList = (List<MessageInfo>) msg.obj;
                    //更新ui
                    vmodel.get().localLiveData.setValue(localList);
                    break;

            }
        }
    }
}
