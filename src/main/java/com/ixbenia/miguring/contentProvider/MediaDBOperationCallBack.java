/*
 * Receives the results of asynchronous query, insert, update and delete calls, along with the
 * token and cookie each was started with.
 */
package com.ixbenia.miguring.contentProvider;

import android.database.Cursor;
import android.net.Uri;

public interface MediaDBOperationCallBack {
	public void onQueryComplete(int token, Object cookie, Cursor cursor);
	
	public void onInsertComplete(int token, Object cookie, Uri uri);
	
	public void onUpdateComplete(int token, Object cookie, int result);
	
	public void onDeleteComplete(int token, Object cookie, int result);
}
