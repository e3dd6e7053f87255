/*
 * Wraps LMNetworkService.likeUser, creating the service once per helper and turning any exception
 * into a null result.
 */
package com.ixbenia.miguring.sync;

import android.content.Context;
import android.os.Bundle;

import com.ixbenia.miguring.net.LMNetworkService;

import java.util.List;

/**
 * 用户点赞信息同步到服务器
 */
public class LikeSyncHelper {

	private LMNetworkService netService;

	public LikeSyncHelper(Context context) {
		netService = new LMNetworkService(context);
	}

	/**
	 * 同步点赞记录，每条为 {号码, 表情Id, 时间}；失败返回null
	 */
	public Bundle syncLikes(Context context, List<String[]> comments) {
		try {
			// Callers must treat null as failure; on success the Bundle is passed through
			// unchanged.
			return netService.likeUser(context, comments);
		} catch (Exception e) {
			return null;
		}
	}
}
