/*
 * Adapts AsyncQueryHandler to the MediaDBOperationCallBack interface: each of the four completion
 * hooks, which AsyncQueryHandler calls back after running a query, insert, update or delete off
 * the calling thread, passes its token, cookie and result unchanged to the callback given at
 * construction.
 */
package com.ixbenia.miguring.contentProvider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class AsyncCursorHandler extends AsyncQueryHandler{
	public static String ACTIVITY_TAG = "AsyncCursorHandler";
	/**
	 * May be null, and then every completion result is dropped.
	 */
	private MediaDBOperationCallBack mCallBack;
	
	public AsyncCursorHandler(ContentResolver cr,
			MediaDBOperationCallBack callBack) {
		super(cr);
		mCallBack = callBack;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor){
		if(mCallBack != null){
			mCallBack.onQueryComplete(token, cookie, cursor);
		}
	}
	
	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri){
		if(mCallBack != null){
			mCallBack.onInsertComplete(token, cookie, uri);
		}
	}
	
	@Override
	protected void onUpdateComplete(int token, Object cookie, int result){
		if(mCallBack != null){
			mCallBack.onUpdateComplete(token, cookie, result);
		}
	}
	
	@Override
	protected void onDeleteComplete(int token, Object cookie, int result){
		if(mCallBack != null){
			mCallBack.onDeleteComplete(token, cookie, result);
		}
	}

}
