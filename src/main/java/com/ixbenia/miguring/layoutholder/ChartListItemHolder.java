/*
 * Inflates one chart list row in the constructor and caches its title, description and icon views,
 * so adapters can fill the row through the getters without repeated lookups.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class ChartListItemHolder {
	private Context context;
	private ImageView ivItemIcon;
	private TextView tvItemTitle;
	private TextView tvItemDesc;

	private View contentView;
	private LinearLayout layoutBgView;
	private View viewEmptyTop;
	private View viewEmptyBottom;
	private int position;
	
	
	public ChartListItemHolder(Context context){
		this.context = context;
		initContentView();
	}

	private void initContentView() {
		// Inflation happens once per holder; getContentView then returns the same row every time.
		contentView = LayoutInflater.from(context).inflate(R.layout.chart_list_item_layout, null);
		layoutBgView = (LinearLayout)contentView.findViewById(R.id.layoutBgView);
		viewEmptyTop = contentView.findViewById(R.id.viewEmptyTop);
		viewEmptyBottom = contentView.findViewById(R.id.viewEmptyBottom);
		getTvItemTitle();
		getTvItemDesc();
		getIvItemIcon();
	}

	/**
	 * initContentView has already filled the field, so after construction this is just a cached
	 * read.
	 */
	public TextView getTvItemTitle() {
		if(tvItemTitle==null){
			tvItemTitle=(TextView) contentView.findViewById(R.id.tvItemTitle);
		}
		return tvItemTitle;
	}

	public TextView getTvItemDesc() {
		if(tvItemDesc==null){
			tvItemDesc=(TextView) contentView.findViewById(R.id.tvItemDesc);
		}
		return tvItemDesc;
	}

	public ImageView getIvItemIcon() {
		if(ivItemIcon==null){
			// The icon getter reads ivTopListIcon, not a view named after the field.
			ivItemIcon=(ImageView) contentView.findViewById(R.id.ivTopListIcon);
		}
		return ivItemIcon;
	}
	
	public View getContentView(){
		return this.contentView;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}
