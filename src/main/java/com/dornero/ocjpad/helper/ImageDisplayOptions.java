package com.dornero.ocjpad.helper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for the global ImageLoader: lists and the banner keep their images in memory and
 * on disc.
 */
public class ImageDisplayOptions {
	public static DisplayImageOptions getGridViewOption() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * delay is in milliseconds, handed to delayBeforeLoading; caching is the same as the grid
	 * options.
	 */
	public static DisplayImageOptions getViewPagerOptionDelay(int delay) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.delayBeforeLoading(delay).build();
	}
}
