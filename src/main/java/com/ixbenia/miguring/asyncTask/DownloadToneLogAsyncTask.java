/*
 * Reports a ringtone download to the server in the background. It calls the network service only
 * when it gets exactly nine string arguments and at least one of the first four tone IDs is
 * non-empty. It then returns the service's Bundle; in every other case it returns null.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class DownloadToneLogAsyncTask extends BasicAsyncTask<String,Integer,Bundle>{

	public DownloadToneLogAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle results = null;
		// Any other argument count leaves results null, so the caller gets null rather than an
		// exception.
		if(params != null && params.length == 9){
			String crbtId = params[0];//彩铃ID
			String alertToneId = params[1];//闹铃ID
			String netToneId = params[2];//网络铃音ID
			String siaolinId = params[3];//DIY歌曲ID
			String fstMenuName = params[4];//一级栏目名称
			String sndMenuName = params[5];//二级栏目名称
			String downloadStatus = params[6];//入口状态
			String is_cmwap = params[7];//是否cmwap接入
			String position = params[8];//所点击的位置
			if(!MiguRingUtils.isEmpty(crbtId) || !MiguRingUtils.isEmpty(alertToneId)
					|| !MiguRingUtils.isEmpty(netToneId) || !MiguRingUtils.isEmpty(siaolinId)){
				// The service is created only if the inherited field is still unset.
				if(mNetService == null){
					mNetService = new LMNetworkService(mContext);
				}
				try {
					results = mNetService.downloadToneLog(mContext,crbtId,alertToneId,
							netToneId,siaolinId,fstMenuName,sndMenuName,downloadStatus,is_cmwap,position);
				} catch (Exception e) {
					// A failure is turned into a Bundle by the shared exception helper, which is
					// given the code 74.
					results = doException(e,74);
				}
			}
		}
		return results;
	}
	
}
