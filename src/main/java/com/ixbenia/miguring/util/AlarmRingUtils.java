/*
 * Rewrites the alert ringtone of every alarm row in a device-specific alarm table. setAlarm picks
 * a table URI resource and column names using manufacturer checks, and each per-maker method
 * forwards to the five-argument setAlarmAlertNormal. That method reads all row ids, falling back
 * to the system default alarm URI when the table query fails, then updates each row with the
 * ringtone URI string.
 */
package com.ixbenia.miguring.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.ixbenia.miguring.R;

import java.util.ArrayList;

/**
 * 设置闹钟铃声，按机型（CoolPad、HTC、MOTOROLA、SUMSUNG及其他）选择闹钟数据表，
 * 对表中所有闹钟的铃声进行改变
 */
public class AlarmRingUtils {

	public static void setAlarm(Context context, Uri uri) {

		try{
			// The checks run in this order and the first match wins; any Throwable from the chosen
			// path is caught and logged, so callers never see a failure.
			if (ModelHelper.isCoolPad(context)) {
				setAlarmAlertForCoolPad(context, uri);
			} else if (ModelHelper.isHTC(context)) {
				setAlarmAlertForHtc(context, uri);
			} else if (ModelHelper.isMotorola(context)) {// MOTOROLA
				setAlarmAlertForMOTOROLA(context, uri);
			} else if (ModelHelper.isSumSung(context)) {
				setAlarmAlertForSamSung(context, uri);
			} else {
				setAlarmAlertNormal(context, uri);
			}
		}catch(Throwable e){
			Log.i("tag", e.getMessage());
		}
		


	}

	/**
	 * 正常的改变普通闹铃
	 * 
	 * @param context
	 * @param uri
	 */
	public static void setAlarmAlertNormal(Context context, Uri uri) {
		
		setAlarmAlertNormal(context, uri,
				context.getString(R.string.alarm_dburi_nomal), "_id", "alert");
	}

	/**
	 * 改变coolpad闹铃
	 * 
	 * @param context
	 * @param uri
	 */
	public static final void setAlarmAlertForCoolPad(Context context, Uri uri) {

		setAlarmAlertNormal(context, uri,
				context.getString(R.string.alarm_dburi_coolpad), "_id", "alert");
	}

	/**
	 * 改变HTC
	 * 
	 * @param context
	 * @param uri
	 */
	public static void setAlarmAlertForHtc(Context context, Uri uri) {
		setAlarmAlertNormal(context, uri,
				context.getString(R.string.alarm_dburi_htc), "_id", "alert");
	}

	/**
	 * MOTOROLA
	 * 
	 * @param context
	 * @param uri
	 */
	public static final void setAlarmAlertForMOTOROLA(Context context, Uri uri) {

		setAlarmAlertNormal(context, uri,
				context.getString(R.string.alarm_dburi_motorola), "_id", "alert");
	}

	/**
	 * sumsung
	 * 
	 * @param context
	 * @param uri
	 */
	public static void setAlarmAlertForSamSung(Context context, Uri uri) {

		// Samsung rows store the ringtone in an "alarmuri" column, while the other tables use
		// "alert".
		setAlarmAlertNormal(context, uri,
				context.getString(R.string.alarm_dburi_sumsung), "_id", "alarmuri");
	}


	public static final void setAlarmAlertNormal(Context context, Uri ringToneUri, String alertTableUri, String idColumsName, String alertUriColumName){
		ArrayList<Long> ids = null;
		Cursor cursor = null;
		Uri uri = Uri.parse(alertTableUri);
		try {
			cursor = context.getContentResolver().query(
					uri,
					new String[] { idColumsName }, 
					null, null, null);
			// A null cursor is turned into an exception so that it takes the same fallback branch
			// as a failed query.
			if (cursor == null) {
				throw new IllegalStateException(alertTableUri);
			}
		} catch (Throwable e) {
			// 机型表不可用时退回系统默认闹铃
			uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
			// The fallback still projects idColumsName; if this query fails as well, cursor stays
			// null and no row is updated.
			try {
				cursor = context.getContentResolver().query(
						uri, 
						new String[] { idColumsName }, null,
						null, null);
			} catch (Throwable e1) {
				
			}
		}
		
		if(cursor != null) {
			// Collects every id from column 0, the only projected column; an empty result leaves
			// ids null.
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				ids = new ArrayList<Long>();
				do {
					ids.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		if (ids != null && !ids.isEmpty()) {
			ContentValues values = new ContentValues(1);
			values.put(alertUriColumName, ringToneUri.toString());
			for(int i = 0; i < ids.size();i++){
				// Updates go to the same uri the ids were read from, which is the fallback one if
				// it was used; for example, ids 3 and 7 update uri/3 and uri/7, each getting
				// ringToneUri.toString().
				context.getContentResolver().update(ContentUris.withAppendedId(uri, ids.get(i)), values, null, null);
			}
		}

	}
	
}
