/*
 * Groups MediaStore, contacts, ringtone, network and formatting helpers. The audio query methods
 * return open cursors that the caller must close. getDefaultRingtone and getContactRingtone read
 * one row into an AlertToneModel and close their own cursors. setRingtone and setContactsRingtone
 * build a content uri from an id and path when none is given, flag that audio row as a ringtone,
 * then point the system default or the contacts' custom ringtone at it. The network helpers turn
 * ConnectivityManager or TelephonyManager state into the codes "01" to "04".
 */
package com.ixbenia.miguring.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.baidu.mobstat.f;
import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.AlertToneListActivity;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.activity.ToneDetailActivity;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.task.DeviceInfoTask;

import java.io.File;
import java.util.List;

public final class RingtoneUtil {
	
	//该Uri对应的内容为当前SIM卡的接入点
	private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	
	/***
	 * <p>Query audio files on external storage except the given file,order by title</p>
	 * @param filePath file to exclude, may be null or empty
	 * @return
	 */
	public static Cursor queryMusicCursor(Context ctx,String filePath){
		
		final String [] columns = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.IS_MUSIC
		};
		
		// Only rows with a positive duration are returned.
		String selection = new StringBuilder(MediaStore.Audio.Media.DURATION).append(" >0 ").toString();
		String [] selectionArgs = null;
		
		// The excluded path is bound as a selection argument rather than written into the
		// selection text.
		if(filePath != null && !"".equals(filePath)){
			selection += new StringBuilder(" AND ").append(MediaStore.Audio.Media.DATA).append("!=?").toString();
			selectionArgs = new String[]{filePath}; 
		}
		
		// The cursor is returned as the resolver gives it, possibly null, and the caller must
		// close it.
		Cursor cur = ctx.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				columns, 
				selection ,
				selectionArgs,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		
		return cur;
	}
	
	
	/**
	 * <p>Get phone is currently used ringtone,there is no ringtone if returned null</p>
	 * @return AlertToneModel
	 */
	public static AlertToneModel getDefaultRingtone(Context ctx){
		AlertToneModel atModel = null;
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(ctx,RingtoneManager.TYPE_RINGTONE);
		if(uri != null){
			// True when the default ringtone uri lies under the internal audio content uri; the
			// value is stored through setSelected.
			boolean isInner = uri.toString().startsWith(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString());
			Cursor cur = ctx.getContentResolver().query(uri, new String[]{
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DURATION
			}, null, null, null);
			if(cur != null){
				if(cur.moveToFirst()){
					
					String tmp_id = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media._ID));
					String tmp_name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					String tmp_type = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
					String tmp_path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
					int dura = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
					
					// The model's fields carry other data here: singer holds the display name,
					// album the MIME type, author the file path, and type the duration.
					atModel = new AlertToneModel();
					atModel.setId(tmp_id);
					atModel.setSinger(tmp_name);
					atModel.setAlbum(tmp_type);
					atModel.setAuthor(tmp_path);
					atModel.setSelected(isInner);
					atModel.setType(dura);
				}
				cur.close();
			}
		}
		return atModel;
	}
	
	public static Cursor queryDefaultRingtoneList(Context ctx){
		final String [] columns = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.IS_MUSIC
		};
		
		// The is_music placeholder is always bound to "1" as the first argument, so any later
		// argument must follow it.
		String selection = new StringBuilder(MediaStore.Audio.Media.IS_MUSIC)
					.append("=? AND ")
					.append(MediaStore.Audio.Media.DURATION)
					.append(">0")
					.toString();
		
		String [] selectionArgs = null;
		
		//判断当前手机铃声Uri所在的Path
		Uri defuri = RingtoneManager.getActualDefaultRingtoneUri(ctx,RingtoneManager.TYPE_RINGTONE);
		String id = null;
		if(defuri != null){
			Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(defuri.getPath());
			// This expects defuri to be baseUri followed by "/" and the id; for example,
			// ".../audio/media/42" leaves "42".
			id = defuri.toString().substring(baseUri.toString().length() + 1);
		}
		
		//排除当前正在使用的铃声
		if(id != null){
			// Only an external default ringtone is excluded, since the query runs over external
			// content. The arguments {"1", id} follow the placeholder order.
			if(defuri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())){//外部铃声
				selection += new StringBuilder(" AND ")
									.append(MediaStore.Audio.Media._ID)
									.append("!=? ")
									.toString();
				selectionArgs = new String []{"1",id};
			}
		}
		
		// With no exclusion, only the is_music argument is bound.
		if(selectionArgs == null){
			selectionArgs = new String []{"1"};
		}
	
		Cursor cur = ctx.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				columns, 
				selection ,
				selectionArgs,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		
		return cur;
	}
	
	
	
	
	/**
	 * <p>Query ringtone of one single contact in cursor</p>
	 * @return AlertToneModel
	 */
	public static AlertToneModel getContactRingtone(Context ctx,ContactModel cm){
		
		AlertToneModel atModel = null;
		
		if(cm != null){
			String [] columns = {
					ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE
			};
			
			// The mimetype, raw contact id and contact id must all match, and only the first
			// matching row is read.
			Cursor contactCur = ctx.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					columns, 
					ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=? " + " AND "+ 
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?" + " AND "+
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", 
					new String[]{
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
					cm.getRawContactsId(),
					cm.getContactId()
			}, null);
			
			String rtString = null;
			if(contactCur != null){
				if(contactCur.moveToFirst()){
					rtString = contactCur.getString(
							contactCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));
				}
				contactCur.close();
			}
			
			// A missing or empty custom ringtone returns null without the second query.
			if(rtString != null && !"".equals(rtString)){
				Uri rtUri = Uri.parse(rtString);
				
				String [] rtColumns = new String[]{
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.MIME_TYPE,
						MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.DURATION
				};
				
				Cursor cur = ctx.getContentResolver().query(
						rtUri, 
						rtColumns, 
						null,  
						null,
						null);
				
				if(cur != null){
					if(cur.moveToFirst()){
						
						String tmp_id = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media._ID));
						String tmp_name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
						String tmp_type = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
						String tmp_path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
						int dura = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
						
						atModel = new AlertToneModel();
						atModel.setId(tmp_id);
						atModel.setSinger(tmp_name);
						atModel.setAlbum(tmp_type);
						atModel.setAuthor(tmp_path);
						// Unlike getDefaultRingtone, selected is not set here.
						atModel.setType(dura);
					}
					cur.close();
				}
			}
		}
		return atModel;
	}
	
	
	/**
	 * <p>Get the download directory of user</p>
	 * @return
	 */
	public static String getDownloadDir(){
		// The trailing separator lets callers append a file name directly.
		StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append(File.separator);
		sb.append("miguring");
		sb.append(File.separator);
		sb.append("download");
		sb.append(File.separator);
		return sb.toString();
	}
	
	/**
	 * <p>Get the listen directory of user</p>
	 * @return
	 */
	public static String getListenDir(){
		StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append(File.separator);
		sb.append("miguring");
		sb.append(File.separator);
		sb.append("listen");
		sb.append(File.separator);
		return sb.toString();
	}
	
	/****
	 * <p>Delete audio file</p>
	 * @param path used to find the content uri when selfUri is null
	 * @param ringId used to build the uri when selfUri is null
	 * @param selfUri
	 */
	public static boolean deleteAudio(Context ctx,String path,String ringId,Uri selfUri){
        if (selfUri == null) {
        	// Long.valueOf throws NumberFormatException for a non-numeric ringId. The method
        	// returns true only when at least one row was deleted.
        	selfUri = ContentUris.withAppendedId(
        			MediaStore.Audio.Media.getContentUriForPath(path), Long.valueOf(ringId).longValue());
        }
        return ctx.getContentResolver().delete(selfUri, null, null) > 0;
	}
	
	
	/**
	 * <p>Set the ringtone with ringtone uri,or with ringtone id and path if the uri is null</p>
	 * <p>If no uri can be obtained the ringtone is cleared</p>
	 * @param contentId
	 * @param contentPath
	 * @param selUri
	 * @return 
	 */
	public static boolean setRingtone(Context ctx,String contentId,String contentPath,Uri selUri){
		// A uri is built only when both id and path are non-null; otherwise selUri stays null and
		// the default ringtone is cleared below.
		if(selUri == null){
			if(contentId != null && contentPath != null){
				
				Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(contentPath);
				long ringid = Long.valueOf(contentId);
				selUri = ContentUris.withAppendedId(baseUri, ringid);
			}
		}
		
		ContentResolver cr = ctx.getContentResolver();
		boolean succ = false;
		if(selUri != null){
			ContentValues newRingValues = new ContentValues();
			newRingValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			int rows = cr.update(selUri, newRingValues, null, null);
			succ = rows > 0;
			// The system default changes only when the IS_RINGTONE update matched a row. If no row
			// matches, the method returns false and the default is left alone.
			if(succ){
				RingtoneManager.setActualDefaultRingtoneUri(
						ctx, RingtoneManager.TYPE_RINGTONE, selUri);
			}
		}else{//when ringtone is empty
			// With no uri at all, the default ringtone is cleared and the call reports success.
			RingtoneManager.setActualDefaultRingtoneUri(
					ctx, RingtoneManager.TYPE_RINGTONE, null);
			succ = true;
		}
		return succ;
	}
	
	
	/**
	 * <p>Set ringtone for contacts with tone id,path and uri</p>
	 * @param contentId
	 * @param contentPath
	 * @param contacts
	 * @param selUri
	 */
	public static boolean setContactsRingtone(Context ctx,String contentId,String contentPath,
			List<ContactModel> contacts,Uri selUri){
		
		boolean succ = false;
		// A null or empty list returns false and nothing is written.
		if(contacts != null && !contacts.isEmpty()){
			if(selUri == null){
				if(contentId != null && contentPath != null){
					
					Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(contentPath);
					long ringid = Long.valueOf(contentId);
					selUri = ContentUris.withAppendedId(baseUri, ringid);
				}
			}
			
			ContentResolver cr = ctx.getContentResolver();
			if(selUri != null) {
		        ContentValues values = new ContentValues();
		        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		        // The row count of this update is ignored; success depends only on the contacts
		        // update.
		        cr.update(selUri, values, null, null);
		    }

			//没有Uri时写入字符串"null"
			
		    int contactSize = contacts.size();
		    // One placeholder is added per contact, so three contacts give "_id IN (?,?,?)", bound
		    // to their contact ids in list order.
		    StringBuffer sb = new StringBuffer("_id IN (");
		    String [] contactIds = new String[contactSize];
		    for(int i = 0 ; i < contactSize ;i++){
		    	ContactModel cm = contacts.get(i);
		    	sb.append("?");
		    	contactIds[i] = String.valueOf(cm.getContactId());
		    	if(i < contactSize - 1){
		    		sb.append(",");
		    	}
		    }
		    sb.append(")");
		   
		    ContentValues contactValues = new ContentValues();
		    if(selUri != null){
		    	contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, selUri.toString());
		    }else{
		    	contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, "null");
		    }
		    
		    // Returns true when at least one contact row changed.
		    int rows = cr.update(ContactsContract.Contacts.CONTENT_URI, contactValues, sb.toString(), contactIds);
		    succ = rows > 0 ;
		}
		return succ;
	}
	
	
	/**
	 * <p>Check if a string is null or empty or blank</p>
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str){
		// Whitespace alone counts as blank, so "  " returns true.
		return str == null || str.trim().equals("");
	}
	
	/*****
	 * <p>Escape XML special characters</p>
	 * @param txt
	 * @return
	 */
	public static String escapeXml(String txt){
		// "&" is replaced first so that the ampersands added by the later replacements are not
		// escaped again; "<" becomes "&lt;", not "&amp;lt;". A null txt throws
		// NullPointerException.
		return txt.replace("&", "&amp;")
				  .replace("<", "&lt;")
			  	  .replace(">", "&gt;") 
			  	  .replace("\'", "&apos;")
			  	  .replace("\"", "&quot;");
	}
	
	/**
	 * <p> Get network type </p>      
	 * @return wifi, cmwap, cmnet or other if connected, null otherwise
	 */
	public static String getNetworkTypeName(Context ctx){
		String netType = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// The type name is lowercased, so "WIFI" becomes "wifi". For any other type the
			// lowercased extra info is returned instead, and that is the value
			// getNetworkCodeByType compares with "cmwap" and "cmnet".
			netType = info.getTypeName().toLowerCase(); // WIFI
			if (!netType.equals("wifi")) {
				netType = info.getExtraInfo().toLowerCase(); // cmnet，cmwap
			}
		} catch (Exception err) {
			// Any failure, including a null info when no network is active, yields null.
			netType = null;
		}

		return netType;
	}
	
	/**
	 * <p>Get network type at type(WIFI,CMWAP,CMNET,)</p>
	 * <p>01代表知道有网络,但是网络类型未知</p>
	 * <p>02代表手机通过cmwap上网</p>
	 * <p>03代表手机通过cmnet上网</p>
	 * <p>04代表手机通过wifi上网</p>
	 * @return
	 */
	public static String getNetworkCodeByType(Context ctx){
		// A null or unmatched name falls through to "01".
		String netType = RingtoneUtil.getNetworkTypeName(ctx);
		if(netType != null){
			if(netType.equals("wifi")){
				return "04";
			}else if(netType.equals("cmwap")){
				return "02";
			}else if(netType.equals("cmnet")){
				return "03";
			}
		}
		return "01";
	}
	
	/**
	 * <p>Get network code by type</p>
	 * <p>01代表知道有网络,但是网络类型未知</p>
	 * <p>02代表手机通过2G网络上网</p>
	 * <p>03代表手机通过3G网络上网</p>
	 * <p>04代表手机通过LTE网络上网</p>
	 * @return
	 */
	public static String getNetworkCode(Context ctx){
		
		String networkCode = "01";
		TelephonyManager telMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		// This reads the radio network type whether or not wifi is in use. Types not listed,
		// including unknown, leave the code at "01".
		int type = telMgr.getNetworkType();
		switch (type) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkCode = "02";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:	
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkCode = "03";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				networkCode = "04";
				break;
			default:
		}
		return networkCode;
	}
	
	
	/**
	 * <p>Add zero before number less then 10 and after then 0</p>
	 * @param digit
	 * @return
	 */
	public static String formatTwoDigits(int digit){
		String rt = null;
		// For example, 7 becomes "07", 12 stays "12" and -5 stays "-5".
		if(digit < 10 && digit >= 0){
			rt = new StringBuilder("0").append(digit).toString(); 
		}else{
			rt = new StringBuilder("").append(digit).toString(); 
		}
		return rt;
	}
	
	
	public static String formatDuration(int ms){
		StringBuffer sb = new StringBuffer();
		
		// 3725000 ms gives n=3725, sec=5, min=2, hour=1, so the result is "1:02:05"; 65000 ms
		// gives "01:05". Hours are not padded and any part below one second is dropped.
		int n = ms / 1000;//total seconds
		int sec = n % 60;
		int min = n / 60 % 60;
		int hour = n / 60 / 60;
		
		if(hour > 0){
			sb.append(hour);
			sb.append(":");			
		}
		
		if(min < 10){
			sb.append(0).append(min);
		}else{
			sb.append(min);
		}
		
		sb.append(":");
		
		if(sec < 10){
			sb.append(0).append(sec);
		}else{
			sb.append(sec);
		}
		return sb.toString();
	}
	
	
	public static void checkCmwapLogin(Handler handler,final BasicActivity act,boolean fromOrderList,int requestCode){
			
		// When act is hosted in a group, the parent is used to show the progress dialog and to
		// open the login screen.
		Context ctx = act.getParent() == null ? act : act.getParent();
		
		// The cmwap branch runs only when AppConfig.debugMode is set; otherwise the login screen
		// always opens.
		if(AppConfig.debugMode){
			
			String netType = RingtoneUtil.getNetworkTypeName(act);
			boolean cmwapMode = (netType != null && netType.equals("cmwap"));
			
			if(cmwapMode){
				act.showProgress(ctx,"",ctx.getString(R.string.tip_logining), true);
				// DeviceInfoTask reports back through handler. f.a then receives a label chosen by
				// the calling screen type and, for ToneDetailActivity, by fromOrderList.
				new DeviceInfoTask(handler,act).execute(new String[0][]);	
				
				//用户信息采集
				if(act instanceof ToneDetailActivity){	
					if(fromOrderList){
						f.a(act, act.getString(R.string.mobstat_cmwapLogin), act.getString(R.string.mobstat_crbt_order));
					}else{
						f.a(act, act.getString(R.string.mobstat_cmwapLogin), act.getString(R.string.mobstat_alerttone_download));
					}
				}else if(act instanceof AlertToneListActivity){
					f.a(act, act.getString(R.string.mobstat_cmwapLogin), act.getString(R.string.mobstat_mycrbt));
				}
				// Returning here keeps the login screen from also opening.
				return;
			}
		}
		
		// Code 27 is opened without a group, so a positive requestCode needs ctx to be an
		// Activity.
		ActivityLauncher.openActivity(ctx, 
				27, 
				null,
				requestCode, 
				null);
	}
	
	public static boolean isNetworkAvailable(Context ctx){
		
    	ConnectivityManager connectivityManager = 
    		(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	// Returns true only when an active network exists and reports itself available.
    	if(activeNetInfo != null && activeNetInfo.isAvailable()) {
    		return true;
    	}
    	return false;
	}
	
	public static boolean isMobileNumber(String szTelNum){
		if(szTelNum != null && szTelNum.length() >= 11){
			// The last 11 characters are used and their first three form the prefix, so
			// "8613900000000" gives "139". Input shorter than 11 characters, or a null
			// selectedSet, returns false.
			String prex = szTelNum.substring(szTelNum.length() - 11).substring(0, 3);
			return 	AppConfig.selectedSet != null && 
						   	  AppConfig.selectedSet.contains(prex);
		}
		return false;
	}
	
	
	/**
	 * <p>根据URL从缓存目录读取图片</p>
	 * @return
	 */
	public static Drawable loadCachedDrawable(String url){
		// The cache file name is md5Hex of the url bytes appended to imageCacheDir. The method
		// returns null when the file is missing or cannot be decoded.
		File f = new File(AppConfig.imageCacheDir+Md5Util.md5Hex(url.getBytes()));
		Bitmap bitmap = null;
		if(f.exists()){
			bitmap = BitmapFactory.decodeFile(f.getPath());
		} 
		return bitmap != null ? new BitmapDrawable(bitmap) : null;
	}
	
	/**
	 * Get the audio file uri and check if the file is in the media store
	 * @param path
	 * @return
	 */
	public static Uri getAudioUri(Context ctx,String path){
		Uri base = MediaStore.Audio.Media.getContentUriForPath(path);
		Uri allUri = null;
		// Rows are sorted by _ID, so if the path appears more than once, the lowest id is used.
		// The method returns null when the path is not indexed with a positive duration.
		Cursor cur = ctx.getContentResolver().query(
				base, new String []{MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DATA}, 
				MediaStore.Audio.Media.DATA + "=? AND " +
				MediaStore.Audio.Media.DURATION + ">0",
				new String[]{path}, 
				MediaStore.Audio.Media._ID);
		if(cur != null){
			int count = cur.getCount();
			if(count > 0){
				if(cur.moveToFirst()){
					allUri = ContentUris.withAppendedId(
							base,
							Long.valueOf(cur.getString(
									cur.getColumnIndex(MediaStore.Audio.Media._ID))));
				}
			}
			cur.close();
		}
		return allUri;
	}

}
