/*
 * Holds one image-only list cell: the layout is inflated on the first getContentView call, and the
 * icon and text views are looked up from it on first request and then cached, so repeated getter
 * calls reuse the same view objects.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class AdvertisementViewHolder {
	private Context mContext;
	private View mContentView;
	private ImageView ivImageView;
	private TextView tvNameTextView;
	private int position;
	public AdvertisementViewHolder(Context context) {
		this.mContext = context;
	}
	
	public View getContentView(){
		if (mContentView == null) {
			// Inflated with no parent, so the caller decides where the returned view is attached.
			mContentView = LayoutInflater.from(mContext).inflate(R.layout.picwall_node_pureimageview_layout, null);
		}
		return mContentView;
	}
	
	public ImageView getIvImageView(){
		if(ivImageView==null){
			ivImageView=(ImageView)getContentView().findViewById(R.id.ivNodeIcon);
		}
		return ivImageView;
	}
	public TextView getTvNameTextView(){
		if(tvNameTextView==null){
			tvNameTextView=(TextView)getContentView().findViewById(R.id.tvImageViewBack);
		}
		return tvNameTextView;
	}

	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
}
