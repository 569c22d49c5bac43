/*
 * Binds audio cells exactly like its parent, but inflates the item_media_audio_ex layout.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import com.raltarix.meiyu.littledance.R;

public class MediaAudioExProvider extends MediaAudioProvider {

    @Override
    public int getLayoutId() {
        return R.layout.item_media_audio_ex;
    }
}
