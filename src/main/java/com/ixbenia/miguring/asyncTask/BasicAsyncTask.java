/*
 * Base for the app's network tasks: it keeps the Context and the network service that subclasses
 * create in doInBackground. doException turns a caught exception into a result Bundle that
 * subclasses return in place of a network reply, so the handler receives both kinds through the
 * same "what" key. stopTask cancels whichever service a subclass has stored.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixbenia.miguring.exception.NetException;
import com.ixbenia.miguring.net.LMNetworkService;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public abstract class BasicAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	// 执行任务的Context
	protected Context mContext;
	// 调用网络访问方法的类
	protected LMNetworkService mNetService;

	public BasicAsyncTask(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * 处理异常
	 * 
	 * @param e
	 *            抛出的异常
	 * @param asytaskKey
	 *            异步任务不同异常的键值
	 * @return bundle对象
	 */
	protected Bundle doException(Exception e, int asytaskKey) {

		Bundle bundle = new Bundle();
		// By default "what" equals the task key; the branches below may overwrite it, but
		// "asytaskKey" keeps the task's own key. For example, a NetException with code -20004
		// thrown in the task with key 24 gives "what" 256 and "asytaskKey" 24.
		bundle.putInt("what", asytaskKey);
		bundle.putInt("asytaskKey", asytaskKey);
		// An exception of none of the tested types leaves only the two keys, both equal to the
		// task key, and no "msg" entry.
		if (e instanceof NetException) {
			if (((NetException) e).getCode() == -20004) {
				bundle.putInt("what", 256);
				bundle.putString("msg", e.getMessage());
			} else if (((NetException) e).getCode() == -20002) {
				bundle.putInt("what", 2);
				bundle.putString("msg", e.getMessage());
			} else {
				bundle.putInt("what", 2);
				bundle.putString("msg", e.getMessage());
			}
		} else if (e instanceof XmlPullParser) {
			bundle.putInt("what", 1);
			bundle.putString("msg", e.getMessage());
		} else if (e instanceof IOException) {
			bundle.putInt("what", 2);
			bundle.putString("msg", e.getMessage());
		}

		return bundle;
	}

	/**
	 * 终止任务
	 */
	public void stopTask() {
		// Stays null until a subclass assigns it in doInBackground, so stopTask called before that
		// does nothing.
		if (mNetService != null) {
			mNetService.cancel();
		}
	}
}
