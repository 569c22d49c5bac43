/*
 * Base for screens that send playback to a TV through TvControlImpl, with this activity registered
 * as its callback. The controller is created in onCreate, stopped and destroyed in onPause and
 * onDestroy, and recreated in onResume. Controller events are forwarded to abstract UI hooks that
 * subclasses implement, and the device list reaches setDeviceList only when it is non-empty.
 * playDevice selects a device on the shared ClingManager and plays the URL set earlier by
 * setPlayUrl.
 */
package com.raltarix.meiyu.littledance.base;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.clinglibrary.service.manager.ClingManager;
import com.raltarix.meiyu.clinglibrary.ui.TvControlImpl;

import java.util.List;

/**
 * Base Activity
 *
 */
public abstract class BaseTvControlActivity extends BaseActivity implements TvControlImpl.TvControlCallback {

    /**
     * Null between onPause and the next onResume; the search, play and control methods dereference
     * it without a check, so they must be called while a controller exists.
     */
    private TvControlImpl mTvControlImpl;

    private String mPlayUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initTvControlImpl();
    }

    public void setPlayUrl(String mPlayUrl) {
        this.mPlayUrl = mPlayUrl;
    }

    public abstract void setDeviceList(List<ClingDevice> deviceList);

    public abstract void setTvPlayUI();

    public abstract void setTvPauseUI();

    public abstract void setTvConnectUI();

    public abstract void setTvErrorUI(int code);

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseDevice();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // 友盟 页面统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());

        releaseDevice();
    }

    @Override
    protected void onResume() {

        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());

        // Recreates the controller released in onPause; on the first resume, onCreate has already
        // built one.
        if(mTvControlImpl == null){
            initTvControlImpl();
        }
    }

    public void searchDevice(){
        mTvControlImpl.search();
    }

    public void cancelSearchDevice(){
        mTvControlImpl.cancelSearch();
    }

    public void playDevice(ClingDevice clingDevice, String title){
        // The device is set on the shared manager before play, because play takes only a URL and a
        // title; a null URL is sent as an empty string.
        ClingManager.getInstance().setSelectedDevice(clingDevice);
        mTvControlImpl.play(mPlayUrl == null ? "" : mPlayUrl, title);

    }

    public void resumeDevice(){
        mTvControlImpl.resume();
    }

    public void pauseDevice(){
        mTvControlImpl.pause();
    }

    public void setVolume(boolean isUp){
        mTvControlImpl.adjustVolume(isUp);
    }

    public void stopDevice(){
        mTvControlImpl.stop();
    }

    /**
     * Stops before destroying, then nulls the field so that the call in onDestroy after onPause
     * does nothing.
     */
    public void releaseDevice(){
        if(mTvControlImpl != null){
            mTvControlImpl.stop();
            mTvControlImpl.destroy(this);
            mTvControlImpl = null;
        }
    }

    private void initTvControlImpl(){
        mTvControlImpl = new TvControlImpl(this);
        mTvControlImpl.setTvControlCallback(this);
    }

    @Override
    public void searching() {

    }

    @Override
    public void onDeviceList(List<ClingDevice> clingDevices) {
        // Null or empty results are ignored, so setDeviceList is never called with an empty list.
        if(clingDevices != null && !clingDevices.isEmpty()){
            setDeviceList(clingDevices);
        }
    }

    @Override
    public void playing() {
        setTvPlayUI();
    }

    @Override
    public void pause() {
        setTvPauseUI();
    }

    /**
     * The stop and searching events cause no UI change.
     */
    @Override
    public void stop() {
    }

    @Override
    public void transporting() {
        setTvConnectUI();
    }

    @Override
    public void error(int code) {
        setTvErrorUI(code);
    }
}
