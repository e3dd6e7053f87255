/*
 * Fetches one tone's detail off the UI thread and sends the result Bundle to the handler as a
 * Message whose what is read from the Bundle. doInBackground takes four strings and sets the cmwap
 * flag from the current connection type name. A successful result is tagged 22, and exceptions go
 * through doException with the same 22. setMenuName must run before execute for menu names to be
 * sent; otherwise they stay null.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * 功能：获取单首铃音的详细数据。
 * 
 */
public class ShowToneDetailAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

    private boolean needValidId; // 是否需要校验

    private Handler mHandler;

    private String firstMenuName;

    private String secondMenuName;

    public ShowToneDetailAsyncTask(Context context, boolean needValid, Handler handler) {
        super(context);
        needValidId = needValid;
        mHandler = handler;
    }

    /**
     * 设置菜单名称
     */
    public void setMenuName(String firstMenuName, String secondMenuName) {
        // A null name becomes an empty string, so this setter never stores null.
        this.firstMenuName = (firstMenuName == null ? "" : firstMenuName);
        this.secondMenuName = (secondMenuName == null ? "" : secondMenuName);
    }

    @Override
    protected Bundle doInBackground(String... arg) {
        // 彩铃Id, 振铃Id, 好友手机号码, 位置
        String crbtId = arg[0];
        String alertToneId = arg[1];
        String freeCrbtReceiverPhone = arg[2];
        String userSelectInfo = arg[3];
        mNetService = new LMNetworkService(mContext);
        // Exact match on cmwap; any other type name, or null, gives false.
        boolean cmwap = "cmwap".equals(MiguRingUtils.getConnectTypeName(mContext));
        Bundle result = null;
        try {
            result = mNetService.showToneDetail(needValidId, crbtId, alertToneId, freeCrbtReceiverPhone, cmwap,
                    firstMenuName, secondMenuName, userSelectInfo);
            result.putInt("what", 22);
        } catch (Exception e) {
            result = doException(e, 22);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // A cancelled task's result is dropped and no message is sent.
        if (!isCancelled()) {
            Message msg = mHandler.obtainMessage();
            msg.what = result.getInt("what");
            msg.setData(result);
            msg.sendToTarget();
        }
    }

}
