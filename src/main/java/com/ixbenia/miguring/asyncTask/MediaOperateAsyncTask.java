/*
 * Sets a local audio file as a ring tone, either the default or for given contacts, mutes when the
 * path is empty, or deletes a tone file and its records, all off the UI thread. Operation type 276
 * takes the delete branch and any other type sets the tone. The type is also passed along when a
 * default is set and chooses the toast text. To set a file, its media-store id is looked up, and
 * the file is inserted first when no row exists. When done, a bundle with the success flag, type,
 * toast text and caller's finish flag is posted to the Handler as message 88.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.db.MediaDBAdapter;
import com.ixbenia.miguring.util.MiguMediaScannerConnectionClient;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;

public class MediaOperateAsyncTask extends AsyncTask<String, Integer, Bundle> implements MiguMediaScannerConnectionClient.ScannerOnCompleteListener{

    public static String ACTIVITY_TAG = "MediaSetAsyncTask";

    public static final String BUNDLE_KEY_OPERATE_TYPE = "operate_type";
    public static final String BUNDLE_KEY_TOAST_COMMENT = "toast_comment";
    public static final String BUNDLE_KEY_ENDFINISH = "end_finish";
    public static final String BUNDLE_KEY_OPERATE_SUCC = "operate_succ";
    
    private Handler mHandler;
    private Context mContext;
    private int mOperateType;
    
    /**
     * doInBackground waits while this is true; onScanComplete clears it when it gets a non-null
     * uri.
     */
    private boolean isScan  = false;
    /**
     * Written by the worker and by onScanComplete and read by getToastComment, so the toast text
     * follows the latest result.
     */
    private boolean operateSucc = false;
    /** 随执行结果一起回传的结束标记*/
    private boolean endFinish = false;
    /** 标记是否删除物理文件*/
    private boolean mDeleteFile;
    /** 待设置联系人Id*/
    private String mContactIds;
    
    public MediaOperateAsyncTask(Context context, Handler handler, int operateType, boolean deleteFile, String contactIds, boolean endFinish){
        mContext = context;
        mOperateType = operateType;
        mHandler = handler;
        
        mDeleteFile = deleteFile;
        mContactIds = contactIds;
        this.endFinish = endFinish;
    }
    
    @Override
    protected Bundle doInBackground(String... params) {
        String filePath = params[0];
        
        // An empty path always goes to doSetting, even for type 276, so a delete request without a
        // path mutes instead.
        if(MiguRingUtils.isEmpty(filePath)){ //设置 静音
            operateSucc = doSetting(filePath);
        }else{ // 待设置 文件不为空
            if(276 == mOperateType){  //删除文件
                operateSucc = doOperateDelete(filePath);
            }else{  // 设置铃声
                operateSucc = doSetting(filePath);
            }
            // Polls every 100 ms. An interrupt is swallowed and the wait continues unless the task
            // is cancelled.
            while(isScan && !isCancelled()){  // 等待媒体扫描完成
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                	
                }
            }
        }
        
        // 构造执行结果信息
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_OPERATE_SUCC, operateSucc);
        bundle.putInt(BUNDLE_KEY_OPERATE_TYPE, mOperateType);
        // getToastComment reads operateSucc, so it must run after the operation above.
        bundle.putString(BUNDLE_KEY_TOAST_COMMENT, getToastComment());
        bundle.putBoolean(BUNDLE_KEY_ENDFINISH, endFinish);
        
        return bundle;
    }
    
    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // Nothing is sent when the task is cancelled, when result is null or when no handler was
        // given.
        if(null != result && !isCancelled() && null != mHandler){
            Message msg = mHandler.obtainMessage();
            msg.what = 88;
            msg.setData(result);
            msg.sendToTarget();
        }
    }
    
    
    /**
     * 删除 铃声文件 
     * @param filePath    待删除的绝对路径
     */
    private boolean doOperateDelete(String filePath){
        // An empty path returns true without touching anything.
        boolean succ = true;
        
        /**如果不是静音模式，则执行删除操作*/
        if(!MiguRingUtils.isEmpty(filePath)){
            try{
                // Counts as failed until every step below completes; any Throwable leaves it
                // false.
                succ = false;            
                File file = new File(filePath);
                // The file and its download record are removed only when deletion is enabled and
                // the file exists. The app's own media record below is removed in either case
                // whenever a context is present.
                if(mDeleteFile && null != file && file.exists()){ // 在开启删除物理文件的情况下， 则此处删除物理文件
                    file.delete();
                    
                    // 删除 下载中心中对应的下载记录
                    DownloadMainDBAdapter downloadMainDBAdapter = new DownloadMainDBAdapter(mContext);
                    downloadMainDBAdapter.open();
                    downloadMainDBAdapter.deleteDownLoadByFilePath(filePath);
                    
                }
                
                if(null != mContext){
                    // 删除 media数据中的存储记录
                    MediaDBAdapter mediaDBAdapter = new MediaDBAdapter(mContext);
                    mediaDBAdapter.open();
                    mediaDBAdapter.deleteDataByFilePath(filePath);
                    
                    if(mDeleteFile){ // 删除系统媒体库中的记录
                        // The system media-store row is matched by its DATA column equal to the
                        // exact path.
                        mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA+"=?", new String[]{filePath});
                    }
                }
                
                succ = true;
            }catch (Throwable e) {
                succ = false;
            }
        }
        
        return succ;
    }
    
    /**
     * 此函数执行 获取相应的uri，然后进行实际的设置操作
     * @param filePath  待 设置文件的 路径， 如果为空， 则静音
     *                  铃声文件的uri 如果已存在于媒体库，则直接获取，不存在则先插入媒体库
     */
    private boolean doSetting(String filePath){
        boolean succ = false;
        
        if(MiguRingUtils.isEmpty(filePath)){  // 设置静音
            succ = setTone(0, null);
        }else{ // 设置实际的铃声文件，需要对应相应的uri
            if(null != mContext){
                // Looks up the file's media-store _ID by exact path. id stays -1 when the cursor
                // is null or has no rows.
                Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                        new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA+"=?", new String[]{filePath}, null);
                
                int id = -1;
                if(null != cursor){
                    if(cursor.getCount() > 0){
                        if(cursor.moveToFirst()){
                            id = cursor.getInt(0);
                        }
                    }
                    
                    cursor.close();
                }
                
                if(-1 != id){  // 已存在于数据库的文件
                    succ = setTone(id, null);
                }else{ // 媒体库中不存在
                    // Checked before inserting so that a cancelled task adds no media row.
                    if(isCancelled()){
                        succ = false;
                    }else{
                        // 如果不存在，则需要先插入 数据库
                        Uri mUri = insertMedia(filePath);
                        
                        // Passes -1 together with the new uri so that setTone uses the uri as
                        // given; a null insert result fails without calling setTone.
                        succ = null != mUri && setTone(-1, mUri);
                    }
                }
                
            }
        }
            
        return succ;
    }
    
    /**
     * 设置 铃声
     * @param id    媒体库中的id，uri为空且id大于0时据此生成铃声路径
     * @param uri   实际的设置路径
     * @return 是否设置成功
     */
    private boolean setTone(final int id, final Uri uri){
        boolean succ = false;
        
        if(!isCancelled()){
            try{
                Uri mUri = null;  // 铃声路径
                // An id becomes a uri only when no uri is given and the id is above 0; for example
                // id 42 gives the external audio content uri ending in /42. For mute, (0, null),
                // mUri stays null and null is what gets set.
                if(null == uri && id > 0){ // uri 为空则通过id 进行操作
                    mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    
                }else{ // 否则直接通过 给定的 uri进行设置
                    mUri = uri;
                }
                
                // Non-empty contact ids send the tone to those contacts. Otherwise the default is
                // set, with mOperateType passed along.
                if(!MiguRingUtils.isEmpty(mContactIds)){ // 待设置 联系人
                    succ = MiguRingUtils.changeContactUserRingtoneByIds(mContext, mContactIds, mUri);
                }else{ // 设置默认铃声
                    succ = MiguRingUtils.setDefaulstRingtone(mContext, mUri, mOperateType);
                }
            }catch (Throwable e) {
                // 出错时直接返回失败
            }
        }
        
        return succ;
    }
    
    
    /**
     * 通知扫描完成
     * @param path  扫描的文件
     * @param uri   返回的实际路径
     */
    @Override
    public void onScanComplete(String path, Uri uri) {
        // A null uri leaves both isScan and operateSucc unchanged.
        if(null != uri){
            // 扫描得到uri后进行设置
            operateSucc = setTone(-1, uri);
            
            isScan = false;
        }
    }
    
    /**
     * 提醒文字 
     * @return 根据操作类型和结果生成的提示文字
     */
    public String getToastComment(){
        String comment = null;
        // Types 1 to 7 and 265 get the set-success or set-failure text, and 276 gets the delete
        // texts. Any other type returns null.
        switch (mOperateType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 265:
			if(operateSucc){
				comment = mContext.getString(R.string.tip_set_alert_tone_succ);
			}else{
				comment = mContext.getString(R.string.tip_setting_fail);
			}
			break;
		case 276:
			if(operateSucc){
				comment = mContext.getString(R.string.tip_delete_succ);
			}else{
				comment = mContext.getString(R.string.tip_delete_fail);
			}
			break;
		default:
			break;
		}
        return comment;
    }
    
    /**
     * 将文件插入媒体库
     * @param filePath 文件路径
     * @return 插入后的uri
     */
    public Uri insertMedia(String filePath) {

        File sdfile = new File(filePath);
        Uri mUri = null;
        ContentValues values = new ContentValues();
        // The title is the bare file name, such as a.mp3 for /x/a.mp3.
        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());

        // The MIME type comes from the text after the last dot, mp3 in that example. With no dot,
        // lastIndexOf returns -1, so the whole path is looked up.
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                filePath.substring(filePath.lastIndexOf('.') + 1)));
        // All four kind flags start false; the ringtone assignment itself happens afterwards
        // through setTone.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);


        // getContentUriForPath picks the internal or external audio table according to where the
        // path lies.
        mUri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
        mUri = mContext.getContentResolver().insert(mUri, values);
        // The media store takes no path on insert: the new row is then pointed at the file itself.
        values.clear();
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
        if(null != mUri){
            mContext.getContentResolver().update(mUri, values, null, null);
        }

        // Null when the insert fails, which makes doSetting report failure.
        return mUri;
    }
    
}
