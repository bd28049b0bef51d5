package com.albetra.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads remote images into views through Universal Image Loader, cached in memory and on disk.
 * The loader is set up once for the whole app.
 */
public class ImageManager {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageManager(Context context) {
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public void loadImage(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, options);
	}

	public void loadImage(ImageView imageView, String url, SimpleImageLoadingListener listener) {
		imageLoader.displayImage(url, imageView, options, listener);
	}
}
