/*
 * Declares only the callback for the More panel's speed, mirror and hardware-acceleration
 * settings.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

/**
 * 点播"更多"面板：倍速、镜像、硬件加速
 */
public class VodMoreView {

    public interface Callback {
        void onSpeedChange(float speedLevel);

        void onMirrorChange(boolean isMirror);

        void onHWAcceleration(boolean isAccelerate);
    }
}
