/*
 * A static wrapper around the Universal Image Loader singleton. initImageLoader builds the one
 * configuration, with memory and disk caches, the downloader timeouts and the default display
 * options. The display methods start the loader lazily if nothing has initialised it yet. Pause,
 * resume, cancel, cache clearing and stop do nothing until the singleton is initialised, so they
 * can be called at any time without checking.
 */
package com.ixbenia.miguring.bitmap.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoaderTools {
	
	public static final void initImageLoader (Context context) {
		// A second call does not rebuild the configuration; it only drops cached bitmaps from
		// memory, because the singleton accepts a configuration only once.
		if(ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		} else {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.resetViewBeforeLoading(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
			
			// Disk cache of up to 50 MiB, that is 50 * 1024 * 1024 = 52,428,800 bytes, with files
			// named by MD5 of the URI. If the constructor throws IOException, cache stays null and
			// that null is what diskCache() receives.
			File cacheDir = new File(MiguRingUtils.getImagePath());
			LruDiskCache cache = null;
			try {
				cache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
			} catch (IOException e1) {
			}
			
			// Uses five download threads at just below normal priority, and LIFO order so the most
			// recently requested image loads first. Only one decoded size per URI is kept in the 2
			// MiB LRU memory cache.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
			.threadPriority(Thread.NORM_PRIORITY - 1)
			.memoryCacheSizePercentage(6)
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024)) // 内存缓存大小，单位：字节
			.threadPoolSize(5)
			.denyCacheImageMultipleSizesInMemory()
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.diskCache(cache)
			.defaultDisplayImageOptions(defaultOptions)
			.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 30 * 1000)) // connectTimeout (10 s), readTimeout (30 s)超时时间
			.writeDebugLogs() // Remove for release app
			.build();
			
			ImageLoader.getInstance().init(config);
		}
	}
	
	/**
	 * Pausing and resuming are meant to be paired, for example around list flings; resume has no
	 * effect on a loader that was never started.
	 */
	public static final void pauseImageLoader() {
		if(ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().pause();
		}
	} 
	
	public static final void cancelDiplayTask(ImageView imageView) {
		if(ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
		}
		
	}
	
	public static final void displayImage(String uri, ImageView imageView, DisplayImageOptions options, Context mContext) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The lazy start prefers the given context and falls back to the image view's own context
		// when mContext is null, so imageView must not be null in that case.
		if(!imageLoader.isInited())	{
			initImageLoader(mContext == null ? imageView.getContext() : mContext);
		}
		imageLoader.displayImage(uri, imageView, options);
	}
	
	public static final void displayImage(String uri, ImageView imageView, DisplayImageOptions options, Context mContext, ImageLoadingListener listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited())	{
			initImageLoader(mContext == null ? imageView.getContext() : mContext);
		}
		imageLoader.displayImage(uri, imageView, options, listener);
	}
	
	public static final void resumeImageLoader() {
		if(ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().resume();
		}
	}
	
	public static final void cleanMemoryCache() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if(imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
		}
	}
	
	public static final void stop() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if(imageLoader.isInited()) {
			imageLoader.stop();
		}
	}
}
