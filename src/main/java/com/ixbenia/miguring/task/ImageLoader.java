/*
 * Turns an image URL into a Drawable and caches each decoded image as a PNG file named by the MD5
 * hex of the URL under AppConfig.imageCacheDir. loadDrawable decodes the cached file if it exists.
 * Otherwise it downloads and decodes the image and writes the cache before wrapping the Bitmap.
 * loadDrawableAsync runs the loading on a DrawableLoadThread and reports through an ImageHandler.
 */
package com.ixbenia.miguring.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ImageLoader {
    /**
     * The last view given to loadDrawableAsync on this instance.
     */
    View view;

    /**
	 * 根据URL加载图片
	 * 
	 * @param imageUrl 图片URL
	 * @return 返回图片绘制对象，加载失败时返回null
	 */
   	public static Drawable loadDrawable(String imageUrl) {
        Drawable drawableImage = null;
        
    	// A null or empty URL returns null without touching the cache.
    	if (imageUrl != null && !"".equals(imageUrl)) {
	    	// 根据URL生成本地缓存文件
	        File cacheFile = new File(AppConfig.imageCacheDir
	                + Md5Util.md5Hex(imageUrl.getBytes()));
	        
	        Bitmap image = null;
	        // 判断本地缓存文件是否存在
	        if (!cacheFile.exists()) {
	        	// 打开URL连接
	            InputStream istream;
				try {
					URL url = new URL(imageUrl);
					URLConnection openConnection = url.openConnection();
					istream = openConnection.getInputStream();
					
		            BitmapFactory.Options opt = new BitmapFactory.Options();
		            // A sample size of 1 decodes the image at full resolution.
		            opt.inSampleSize = 1;
		            
		            image = BitmapFactory.decodeStream(istream, null, opt);
		
		            // 把图片文件写入本地
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            // The cache holds a re-encoded PNG rather than the downloaded bytes, and PNG
		            // ignores the quality value of 100.
		            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		            byte[] picData = baos.toByteArray();
		            
	                FileOutputStream fos;
					try {
						fos = new FileOutputStream(cacheFile);
						fos.write(picData);
						fos.close();
					} catch (FileNotFoundException e) {
						// If the cache file cannot be written, the call returns null even though
						// an image was decoded.
						return null;
					} catch (IOException e) {
						return null;
					}
				} catch (Exception e) {
					// Any other failure on the download path also gives null.
					return null;
				}
	        } else {
	        	// 使用本地图片
	        	image = BitmapFactory.decodeFile(cacheFile.getPath());
	        }
	        
	        if (image != null) {
	            drawableImage = new BitmapDrawable(image);
	        }
    	}
        return drawableImage;
    }
	
	/**
	 * Returns null at once while a DrawableLoadThread loads with an ImageHandler built from the
	 * callback and URL. Each call gives its handler a separate loader holding that call's view.
	 */
	public Drawable loadDrawableAsync(View view, String imageUrl,
            ImageCallback imageCallback) {
        this.view = view;
        final ImageCallback callback = imageCallback;
        final String url = imageUrl;
        final ImageLoader owner = new ImageLoader();
        owner.view = view;
        final ImageHandler handler = new ImageHandler(owner, callback, url);
        // The thread receives this loader, while the handler keeps the per-call loader, so a later
        // call that overwrites this.view leaves the handler's view unchanged.
        new DrawableLoadThread(this, imageUrl, handler).start();
        return null; // 异步加载图片时返回空对象，不做任何操作
    }
	
}
