/*
 * Builds a WeChat share request from the keys of one Bundle and sends it through the WeChat SDK on
 * the background thread. doInBackground reads the keys, rejects an unknown scene, and picks a
 * builder by the TYPE value. It then checks that WeChat is installed and, for the timeline scene
 * only, that its supported API value is high enough. The outcome is stored as an int code under
 * SEND_TO_WX_RESULT, and onPostExecute forwards the whole result Bundle to the Handler given at
 * construction.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.net.URL;

public class SendMsgToWXAsyncTask extends BasicAsyncTask<Bundle,Integer,Bundle>{
    
    /**
     * Key under which the result Bundle carries one of the four int codes declared just below.
     */
    public static final String SEND_TO_WX_RESULT = "sendToWxResult";
    
    public static final int SEND_TO_WX_SUCCESS = 0;
    
    public static final int SEND_TO_WX_FALSE = 1;
    
    public static final int SEND_TO_WX_VERSION_FALSE = 2;
    
    public static final int SEND_TO_WX_NOT_INSTALLED = 3;
    
    /**
     * One key serves several types: a local file path for WX_TYPE_IMAGE_PATH, the image, video or
     * page URL for the URL types, and the low-band URL for music.
     */
    public static final String URL_OR_PATH = "urlOrPath";
    
    public static final String TYPE = "type"; 
    
    public static final String THUMB = "thumb";
    
    public static final String SCENE_TYPE = "sceneType";
    
    public static final String DESCRIPTION = "description";
    
    public static final String MUSIC_URL = "musicUrl";
    
    public static final String TITTLE = "tittle";
    
    public static final String IMG_BITMAP = "imgBitmap";
    
    /**
     * The WX_TYPE_* values are compared with the TYPE key in doInBackground; a type matching none
     * of them leaves the request null and yields SEND_TO_WX_FALSE.
     */
    public static final String WX_TYPE_TEXT = "text";
    
    public static final String WX_TYPE_IMAGE_BITMAP = "imageBitmap";
    
    public static final String WX_TYPE_IMAGE_PATH = "imageBitmapPath";
    
    public static final String WX_TYPE_IMAGE_URL = "imageUrl";
    
    public static final String WX_TYPE_VIDEO = "video";
    
    public static final String WX_TYPE_NET_URL = "netUrl";

    public static final String WX_TYPE_MUSIC = "music";    

    private Handler mHandler;
    
    /**
     * Lowest value from getWXAppSupportAPI that checkVersion accepts; it is enforced only when the
     * scene is the timeline.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    
    private static final int THUMB_SIZE = 150;
    
    public SendMsgToWXAsyncTask(Context context ,Handler handler){
        super(context);
        mHandler = handler;
    }

    @Override
    protected Bundle doInBackground(Bundle... params) {
        
        Bundle resultBundle = new Bundle();
        // The message code is put first so that every early return still carries it for
        // onPostExecute to route.
        resultBundle.putInt("what", 68);
        // Only the first Bundle is read; any further arguments are ignored.
        Bundle resultParam = params[0];
        if(resultParam == null){
            resultBundle.putInt(SEND_TO_WX_RESULT, SEND_TO_WX_FALSE);
            return resultBundle;
        }
        
        String type = resultParam.getString(TYPE);
        // Bundle.getInt returns 0 for a missing key, so the scene must equal one of the two SDK
        // scene constants or the task stops below with SEND_TO_WX_FALSE.
        int sceneType = resultParam.getInt(SCENE_TYPE);
        String description = resultParam.getString(DESCRIPTION);
        String tittle = resultParam.getString(TITTLE);
        String urlOrPath = resultParam.getString(URL_OR_PATH);
        String musicUrl = resultParam.getString(MUSIC_URL);
        // Both bitmaps are read as Parcelables and are null when the caller did not supply them.
        Bitmap bitmap = resultParam.getParcelable(IMG_BITMAP);
        Bitmap thumb = resultParam.getParcelable(THUMB);
        if(sceneType != SendMessageToWX.Req.WXSceneSession && sceneType != SendMessageToWX.Req.WXSceneTimeline){
            System.out.println("wlh error type is false");
            resultBundle.putInt(SEND_TO_WX_RESULT, SEND_TO_WX_FALSE);
            return resultBundle;
        }
        
        SendMessageToWX.Req req = null;
        // Only the bitmap type is checked for null here; every other type is validated inside its
        // builder, which returns null on bad input.
        if(WX_TYPE_TEXT.equals(type)){
            req = getTextToWxReq(description);
        }else if(WX_TYPE_IMAGE_BITMAP.equals(type)){
            if(bitmap == null){
                resultBundle.putInt(SEND_TO_WX_RESULT, SEND_TO_WX_FALSE);
                return resultBundle;
            }
            req = getImgToWxReq(bitmap);
        }else if(WX_TYPE_IMAGE_PATH.equals(type)){
            req = getImgToWxReqByPath(urlOrPath);
        }else if(WX_TYPE_IMAGE_URL.equals(type)){
            req = getImgToWxReqByUrl(urlOrPath);
        }else if(WX_TYPE_VIDEO.equals(type)){
            req = getVideoToWxReqByUrl(urlOrPath,thumb,tittle,description);
        }else if(WX_TYPE_MUSIC.equals(type)){
            req = getMusicToWxReqByUrl(musicUrl,urlOrPath,thumb,tittle,description);
        }else if(WX_TYPE_NET_URL.equals(type)){
            req = getNetUrlToWxReq(urlOrPath,thumb,tittle,description);
        }
        if(req == null){
            resultBundle.putInt(SEND_TO_WX_RESULT, SEND_TO_WX_FALSE);
            return resultBundle;
        }
        // The builders do not know the scene, so it is set on the finished request.
        req.scene = sceneType;
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        // When WeChat is missing nothing is sent and the code is SEND_TO_WX_NOT_INSTALLED.
        if(!api.isWXAppInstalled()){
            resultBundle.putInt(SEND_TO_WX_RESULT, SEND_TO_WX_NOT_INSTALLED);
        }else{
            boolean checkedVersion = checkVersion(api);
            // A failed version check blocks only timeline shares; session shares are still sent to
            // an older WeChat.
            if(!checkedVersion && sceneType == SendMessageToWX.Req.WXSceneTimeline){
                resultBundle.putInt(SEND_TO_WX_RESULT, SEND_TO_WX_VERSION_FALSE);
            }else{
                boolean result = api.sendReq(req);
                if(result){
                    resultBundle.putInt(SEND_TO_WX_RESULT, SEND_TO_WX_SUCCESS);
                }else{
                    resultBundle.putInt(SEND_TO_WX_RESULT, SEND_TO_WX_FALSE);
                }
            }     
        }
        return  resultBundle;
    }
    
    private SendMessageToWX.Req getTextToWxReq(String text){
        // Null or empty text yields a null request, which doInBackground turns into
        // SEND_TO_WX_FALSE.
        if(text == null || text.length() == 0){
            return null;
        }
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text is used both as the text object and as the message description.
        msg.description = text;
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message =msg;
        return req;
    }
    
    private SendMessageToWX.Req getImgToWxReq(Bitmap bitmap){
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        
        
        // The thumbnail is scaled to exactly 150 by 150 pixels whatever the source aspect ratio,
        // so a 300 by 150 image is squeezed horizontally.
        Bitmap thumdb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = Util.bmpToByteArray(thumdb, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        return req;
    }
    private String buildTransaction(String type){
        // The transaction id is the type prefix followed by the current milliseconds; type "img"
        // at 12345 ms gives "img12345", and a null type gives "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+String.valueOf(System.currentTimeMillis()); 
    }

    private SendMessageToWX.Req getImgToWxReqByPath(String path){
        File file = new File(path);
        // A path with no file behind it yields a null request and therefore SEND_TO_WX_FALSE.
        if(!file.exists()){
            return null;
        }
        
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        
        
        // The file is decoded in full only to build the thumbnail; if it cannot be decoded as an
        // image, null is returned.
        Bitmap bm = BitmapFactory.decodeFile(path);
        if(bm == null){
            return null;
        }
        Bitmap thumdb = Bitmap.createScaledBitmap(bm, 150, 150, true);
        bm.recycle();
        msg.thumbData = Util.bmpToByteArray(thumdb, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        return req;
    }
    
    private SendMessageToWX.Req getImgToWxReqByUrl(String path){
        // Any exception while opening the URL, reading the stream or scaling the image is caught
        // here and turns into a null request.
        try {
            WXImageObject imgObj = new WXImageObject();
            imgObj.imageUrl = path;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The image is downloaded synchronously; this is acceptable because the method runs
            // inside doInBackground.
            Bitmap bm = BitmapFactory.decodeStream(new URL(path).openStream());
            Bitmap thumdb = Bitmap.createScaledBitmap(bm, 150, 150, true);
            bm.recycle();
            msg.thumbData = Util.bmpToByteArray(thumdb, true);
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            return req;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
   
    private SendMessageToWX.Req getMusicToWxReqByUrl(String url,String musicDataUrl,Bitmap thumb,String tittle,String description){
        WXMusicObject music = new WXMusicObject();
        // The caller passes the MUSIC_URL value here and the URL_OR_PATH value as the low-band
        // URL.
        music.musicUrl = url;
        music.musicLowBandUrl = musicDataUrl;
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = tittle;
        msg.description = description;
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        
        return req;
    }
    
    private SendMessageToWX.Req getVideoToWxReqByUrl(String url,Bitmap thumb,String tittle,String description){
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        
        // Here the media object is passed to the WXMediaMessage constructor rather than assigned
        // to mediaObject afterwards.
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = tittle;
        msg.description = description;
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        return req;
    }
    
    private SendMessageToWX.Req getNetUrlToWxReq(String url,Bitmap thumb,String tittle,String description){
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = tittle;
        msg.description = description;
        // A null thumb is accepted for web pages and simply leaves thumbData null.
        if(thumb != null){
            msg.thumbData = Util.bmpToByteArray(thumb, true);
        }else{
            msg.thumbData = null; 
        }
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        return req;
    }
    
    private boolean checkVersion(IWXAPI api){
        int wxSdkVersion = api.getWXAppSupportAPI();
        return wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
    }
    
    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        
        // The whole result Bundle becomes the message data, so the Handler reads SEND_TO_WX_RESULT
        // through getData, with msg.what set to the code stored at the start.
        if(result != null){
            int what = result.getInt("what");
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.setData(result);
            msg.sendToTarget();
        }
    }

}
