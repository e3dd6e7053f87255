/*
 * Posts a text status to the Sina Weibo update endpoint and reports the outcome to a Handler.
 * doInBackground reads the type, status and access token from the first Bundle argument, and only
 * the TEXT type triggers a request. shareToWeibo sends the POST and decides success from the JSON
 * reply. onPostExecute sends the result Bundle, with code 66 and a SHARE_SUCCESS or SHARE_FALSE
 * string, to the Handler.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.NetHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareSinaWeiboAsyncTask extends BasicAsyncTask<Bundle,Integer,Bundle>{

    public static final String SINA_SHARE_RESULT = "sinaShareResult";
    
    public static final String SHARE_SUCCESS = "shareSuccess";
    
    public static final String SHARE_FALSE = "shareFalse";
    
    /**
     * Input key whose value selects the share kind; only the value of TEXT leads to a request.
     */
    public static final String TYPE = "type"; 
    
    public static final String STATUS = "status"; 
    
    public static final String TEXT = "text";
    
    /**
     * Used both as the input Bundle key and as the POST parameter name, just as STATUS is.
     */
    public static final String ACCESS_TOKEN = "access_token";
    
    public static final String SHARE_TEXT_URL = "https://api.weibo.com/2/statuses/update.json"; 

    private Handler mHandler;
    
    public ShareSinaWeiboAsyncTask(Context context,Handler handler){
        super(context);
        mHandler = handler;
    }
    
    @Override
    protected Bundle doInBackground(Bundle... params) {
        Bundle result = new Bundle();
        // The code is set before any check so that every returned Bundle can be routed in
        // onPostExecute.
        result.putInt("what", 66);
        
        Bundle resultParam = params[0];
        if(resultParam == null){
            result.putString(SINA_SHARE_RESULT, SHARE_FALSE);
            return result;
        }
        String type = resultParam.getString(TYPE);
        String status = resultParam.getString(STATUS);
        String access_token = resultParam.getString(ACCESS_TOKEN);
        // Null or empty type fails at once; any other type apart from TEXT returns a Bundle
        // holding only the message code and no SINA_SHARE_RESULT entry.
        if(type == null || type.equals("")){
            result.putString(SINA_SHARE_RESULT, SHARE_FALSE);
            return result;
        }
        
        if(TEXT.equals(type)){
            Map<String,String> postParams = new HashMap<String, String>();
            postParams.put(STATUS, status);
            postParams.put(ACCESS_TOKEN, access_token);
            boolean res = shareToWeibo(postParams);
            if(res){
                result.putString(SINA_SHARE_RESULT, SHARE_SUCCESS);
            }else{
                result.putString(SINA_SHARE_RESULT, SHARE_FALSE);
            }
        }
        return result;
    }

    private boolean shareToWeibo(Map<String,String> params){
        boolean reslt;
        
        NetHelper helper = new NetHelper();
        try {
            // The whole reply is read by concatenating lines without their separators, which does
            // not matter for JSON parsing.
            InputStream is = helper.sendPOSTRequestForInputStream(SHARE_TEXT_URL, params, "utf-8");
            String sTmp;
            String sTotalString = "";
            BufferedReader l_reader = new BufferedReader(new InputStreamReader(is));
            while ((sTmp = l_reader.readLine()) != null)
            {
                sTotalString += sTmp;
            }
            JSONObject jsonObject = new JSONObject(sTotalString);
            // With org.json, getString throws when "id" is absent, so a reply without an id, like
            // any network or parse error, ends in the catch and returns false.
            String dot = jsonObject.getString("id");
            reslt = dot != null;
        } catch (Exception e) {
            reslt = false;
            e.printStackTrace();
        }
        return reslt;
    }
    
    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        
        if(result != null){
            Message msg = mHandler.obtainMessage();
            int what = result.getInt("what");
            msg.what = what;
            msg.setData(result);
            msg.sendToTarget();
        }
    }

}
