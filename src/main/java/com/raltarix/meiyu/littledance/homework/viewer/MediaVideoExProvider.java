/*
 * Renders video rows exactly like MediaVideoProvider, but inflates the alternative video layout.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import com.raltarix.meiyu.littledance.R;

public class MediaVideoExProvider extends MediaVideoProvider {

	@Override
	public int getLayoutId() {
		return R.layout.item_media_video_ex;
	}
}
