/*
 * Callback for showing the playback control panel for a material.
 */
package com.raltarix.meiyu.littledance.my.material;

import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

/**
 * 播放控制面板显示回调接口
 *
 */
public interface MusicPlayControlCallback {
    void onShowControlPanel(MaterialInfo materialInfo);
}
