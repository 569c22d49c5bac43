/*
 * Declares only the callback that reports which VideoQuality the user selected.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import com.tencent.liteav.demo.superplayer.model.entity.VideoQuality;

/**
 * 清晰度选择面板
 */
public class VodQualityView {

    public interface Callback {
        void onQualitySelect(VideoQuality quality);
    }
}
