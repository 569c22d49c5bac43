package com.lantanex.recordlib;

/**
 * 拍摄 控制器
 */
public interface Recorder {

    /**
     * Receives the floating view's new x, y after each drag move.
     */
    interface Callback{
        void onFloatPositionChange(int x, int y);
    }


    /**
     * 初始化拍摄视图等
     */
    void init();

    /**
     * 开始录像
     */
    void start();

    /**
     * 结束录像
     * @param isComplete 是否完成录像
     */
    void stop(boolean isComplete);

    /**
     * 销毁录像视图
     */
    void release();




}
