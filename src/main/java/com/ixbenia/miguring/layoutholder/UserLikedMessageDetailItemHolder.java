/*
 * Holds the name, message and time text views of one entry in a user's message detail list. The
 * layout is inflated lazily on first use, and each text view is looked up once and cached.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 我动态详情holder
 *
 */
public class UserLikedMessageDetailItemHolder {

	private TextView tvFriName;
	private TextView tvFriSyncMessageInfo;
	private TextView tvFriSyncMessageTime;
	private View mContentView;
	private Context mContext;
	
	public UserLikedMessageDetailItemHolder(Context context){
		mContext=context;
	}
	
	/**
	 * 获取内容ContentView
	 * @return
	 */
	public View getContentView(){
		// Inflated once with no parent. Each getter calls this method, so the first one used
		// triggers the inflation.
		if(mContentView==null){
			mContentView=LayoutInflater.from(mContext).inflate(R.layout.user_liked_message_detail_item_layout, null);
		 	
		}
		return mContentView;
	
	}
	
	
	public TextView getTvFriSyncMessageInfo(){
		if(tvFriSyncMessageInfo==null){
			tvFriSyncMessageInfo=(TextView)getContentView().findViewById(R.id.tvFriSyncMesInfo);
		}		
		return tvFriSyncMessageInfo;
		
	}
	
	public TextView getTvFriSyncMessageTime(){
		if(tvFriSyncMessageTime==null){
			tvFriSyncMessageTime=(TextView)getContentView().findViewById(R.id.tvFriSyncMesTIme);
		}		
		return tvFriSyncMessageTime;		
	}
	
	public TextView getTvFriName(){
		if(tvFriName==null){
			tvFriName=(TextView)getContentView().findViewById(R.id.tvFriName);
		}
		return tvFriName;
	
	}
}
