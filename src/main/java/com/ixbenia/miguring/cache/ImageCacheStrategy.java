/*
 * Keeps the pages next to the one being stored and empties and removes the others, working on the
 * map that the cache passes in.
 */
package com.ixbenia.miguring.cache;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * 
 * 图片缓存筛选看此类
 * 
 */
public class ImageCacheStrategy implements CacheStrategyInterface {

	@SuppressWarnings("deprecation")
	public void invalidCache(Map map, String key, CacheObject val) {
		int curPage = Integer.parseInt(key);
		int beforeCur = curPage - 1;
		int afterCur = curPage + 1;
		if(map!=null){
			// For key "5", beforeCur is 4, so pages 1 to 3 are removed; pages below 1 are never
			// checked.
			for(int i=1;i<beforeCur;i++){
				if(map.containsKey(String.valueOf(i))){
					Map<String, Bitmap> bitdmap = (Map<String, Bitmap>) map.get(String.valueOf(i));
					bitdmap.clear();
					map.remove(String.valueOf(i));
				}
			}
			// Starting at 7, pages are removed one by one until the first absent page, so any
			// pages past a gap stay. With pages 1 to 9 cached, pages 4, 5 and 6 remain.
			for(int j=afterCur+1;true;j++){
				if(map.containsKey(String.valueOf(j))){
					Map<String, Bitmap> bitdmap = (Map<String, Bitmap>) map.get(String.valueOf(j));
					bitdmap.clear();
					map.remove(String.valueOf(j));
				}else{
					break;
				}
			}
		} 
	}

}
