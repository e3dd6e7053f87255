/*
 * Calls login with a phone number, an isProvide string and two network codes from RingtoneUtil,
 * then posts the returned Bundle, or the error Bundle, to the Handler as message 3001.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 更新用户资料后台任务
 * 
 */
public final class UpdateProfileTask extends BaseServiceTask {

    private Context context;
    private Handler handler;
    
    public UpdateProfileTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object... params) {

        Bundle rtn = null;
        
        // Here params[0] itself is the String array holding the phone number and the isProvide
        // value, unlike tasks that cast the whole argument array.
        String phoneNum = ((String[]) params[0])[0];
        String isProvide = ((String[]) params[0])[1];
        
        ToneServerClient service = new ToneServerClient();
        // Both codes are read from the context on the background thread when the task runs.
        String memberProvice = RingtoneUtil.getNetworkCodeByType(context);
        String phoneArea = RingtoneUtil.getNetworkCode(context);
        try {
            rtn = service.login(phoneNum, isProvide, memberProvice, phoneArea);
            rtn.putInt("what", 3001);
        } catch (Exception e) {
            rtn = buildErrorBundle(e, 3001);
        }
        
        return rtn;
	}
	
    @Override
    protected void onPostExecute(Object result) {
        
        super.onPostExecute((Bundle) result);
        
        // A cancelled task posts nothing, and the Handler must be non-null because it is used
        // without a check.
        if (!isCancelled()) {
            Bundle data = (Bundle) result;
            Message msg = this.handler.obtainMessage();
            msg.what = data.getInt("what");
            msg.setData(data);
            msg.sendToTarget();
        }
    }

}
