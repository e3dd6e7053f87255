/*
 * Exposes the media_table table of the app's SQLite database through content URIs, either for the
 * whole table or for one row when its _id is appended. Each operation opens the database through
 * MediaDBAdapter first, and after a delete, an update or a successful insert it notifies observers
 * of the request URI. Queries return a PYSortCursor over the raw result. A pseudo column in the
 * projection also makes the query store that cursor's letter-start map in one of
 * SetAlertToneActivity's static fields.
 */
package com.ixbenia.miguring.contentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ixbenia.miguring.activity.SetAlertToneActivity;
import com.ixbenia.miguring.db.MediaDBAdapter;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.List;

public class MiguRingContentProvider extends ContentProvider {
	public static String ACTIVITY_TAG = "MiguRingContentProvider";
	private static final String AUTHORITY = "com.ixbenia.miguring.contentProvider.MiguRingContentProvider";
	private static final String PATH_SEGEMENT_MEDIA = "media_table";
	private static final Uri AUTHORITY_URI = Uri.parse("content://"+
	                                          AUTHORITY);
	public static final Uri CONTENT_URI_MEDIA = Uri.withAppendedPath(
																		 AUTHORITY_URI,
																		 PATH_SEGEMENT_MEDIA);
	
	private static final int ALL_ROWS = 1;
	private static final int SINGLE_ROW = 2;
	private static final int LONG_TONE = 3;
	private static final int SHORT_TONE = 4;
	private static final int OTHER_TONE =5;
	
	public static final UriMatcher uriMatcher;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, PATH_SEGEMENT_MEDIA, ALL_ROWS);
		uriMatcher.addURI(AUTHORITY, PATH_SEGEMENT_MEDIA+"/#", SINGLE_ROW);
	}
	
	private MediaDBAdapter mDbAdapter;
	
	@Override
	public boolean onCreate() {
		mDbAdapter = new MediaDBAdapter(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(PATH_SEGEMENT_MEDIA);
		
		// Only SINGLE_ROW narrows the query; ALL_ROWS and unmatched URIs both read the whole
		// table.
		int type = uriMatcher.match(uri);
		switch(type){
			case SINGLE_ROW:
				String rowNumber = uri.getPathSegments().get(1);
				qb.appendWhere("_id="+rowNumber);
				break;
			default:
				break;
		}
		
		if(MiguRingUtils.isEmpty(sortOrder)){
			// PYSortCursor indexes rows by the first letter of SORT_PINYIN, and ordering by that
			// column keeps each letter's rows in one contiguous run.
			sortOrder = "SORT_PINYIN";
		}
		
		// Pseudo columns in the projection select which letter map to fill
		int toneType = -1;
		String str = null;
		List<String> proList = new ArrayList<String>();
		// Pseudo column names are removed so SQLite never sees them, and if several appear, the
		// last one decides which map is filled. For example, {SORT_PINYIN, FILE_PATH, SHORT_TONE}
		// queries the two real columns and fills shortLetterPositionMap.
		if(projection != null){
			for(int i=0;i<projection.length;i++){
				str = projection[i];
				if("LONG_TONE".equals(str)){
					toneType = LONG_TONE;
				}else if("SHORT_TONE".equals(str)){
					toneType = SHORT_TONE;
				}else if("OTHER_TONE".equals(str)){
					toneType = OTHER_TONE;
				}else{
					proList.add(str);
				}
			}
		}
		
		String[] mProjection = null;
		
		// When no real column is left, mProjection stays null and all columns are returned,
		// including the SORT_PINYIN and FILE_PATH columns that PYSortCursor requires.
		if(!proList.isEmpty()){
			mProjection = new String[proList.size()];
			mProjection = proList.toArray(mProjection);
		}
		
		mDbAdapter.open();
		Cursor c = qb.query(mDbAdapter.getmDb(), mProjection, selection, selectionArgs, null, null, sortOrder);
		PYSortCursor returnCursor = new PYSortCursor(c);
		switch(toneType){
		case LONG_TONE:
			SetAlertToneActivity.longLetterPositionMap = returnCursor.getLetterStartMap();
			break;
		case SHORT_TONE:
			SetAlertToneActivity.shortLetterPositionMap = returnCursor.getLetterStartMap();
			break;
		case OTHER_TONE:
			SetAlertToneActivity.otherLetterPostionMap = returnCursor.getLetterStartMap();
			break;
		default:
			break;
		}		
		// Set on the inner cursor, which the wrapper delegates observer registration to, so a
		// notifyChange on this URI reaches users of the returned cursor.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return returnCursor;
	}

	@Override
	public String getType(Uri uri) {
		return "";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mDbAdapter.open();
		long rowId = mDbAdapter.getmDb().insert(PATH_SEGEMENT_MEDIA, null, values);
		Uri resultUri = null;
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and
		// notifies no one; observers are told about the request URI, not the new row's URI.
		if(rowId > 0){
			resultUri = ContentUris.withAppendedId(CONTENT_URI_MEDIA, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
		}
			
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count; 
		String rowNumber;
		mDbAdapter.open();
		
		switch(uriMatcher.match(uri)){
		case ALL_ROWS:
			count = mDbAdapter.getmDb().delete(PATH_SEGEMENT_MEDIA, selection, selectionArgs);
			break;
		case SINGLE_ROW:
			rowNumber = uri.getPathSegments().get(1);
			// The row id from the path is ANDed with any caller selection, so media_table/5 with
			// "TITLE=?" deletes with "_id=5 AND (TITLE=?)".
			count = mDbAdapter.getmDb().delete(PATH_SEGEMENT_MEDIA, "_id="+rowNumber+ 
                    (!MiguRingUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		// Observers are notified even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count; 
		String rowNumber;
		mDbAdapter.open();
		switch(uriMatcher.match(uri)){
		case ALL_ROWS:
			count = mDbAdapter.getmDb().update(PATH_SEGEMENT_MEDIA, values, selection, selectionArgs);
			break;
		case SINGLE_ROW:
			rowNumber = uri.getPathSegments().get(1);
			// Combines the row id with the selection the same way delete does.
			count = mDbAdapter.getmDb().update(PATH_SEGEMENT_MEDIA, values, "_id="+rowNumber+ 
                    (!MiguRingUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
