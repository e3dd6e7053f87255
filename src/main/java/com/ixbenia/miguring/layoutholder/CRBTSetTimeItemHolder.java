/*
 * Builds one row of the CRBT time list and styles it by its place in a grouped list. The
 * constructor inflates the row eagerly, caches the time, name and menu views, and applies the
 * middle style; setPosition restyles the row at once by showing or hiding the top and bottom
 * spacer lines and choosing the matching background selector.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class CRBTSetTimeItemHolder{
	//List Item的位置旗标Type
	public static final int ITEM_VIEW_POSITION_TOP = 16;		//上
	public static final int ITEM_VIEW_POSITION_MIDDLE = 17;	//中
	public static final int ITEM_VIEW_POSITION_BOTTOM = 18;	//下
	public static final int ITEM_VIEW_POSITION_SINGLE = 19;	//单个
	
	private Context context;
	private View contentView;
	private TextView tvCRBTTime;
	private TextView tvCRBTName;
	private Button btnMenu;
	private View viewLinePaddingTop;
	private View viewLinePaddingBottom;
	private View bgView;
	//位置标志
	private int position;
	
	public CRBTSetTimeItemHolder(Context context){
		this.context = context;
		// Middle is the default style: no spacer lines and the middle background.
		this.position = ITEM_VIEW_POSITION_MIDDLE;
		initContentView();
	}

	private void initContentView() {
		contentView = LayoutInflater.from(context).inflate(R.layout.crbt_settime_list_item_layout, null);
		getTvCRBTTime();
		getTvCRBTName();
		getBtnMenu();
		viewLinePaddingTop = contentView.findViewById(R.id.viewLinePaddingTop);
		viewLinePaddingBottom = contentView.findViewById(R.id.viewLinePaddingBottom);
		bgView = contentView.findViewById(R.id.bgView);
		updatePosition();
	}
	
	private void updatePosition(){
		// For example SINGLE (19) shows both spacer lines and uses the single background, while
		// TOP shows only the top line.
		switch(position){
		case ITEM_VIEW_POSITION_TOP:
			viewLinePaddingTop.setVisibility(View.VISIBLE);
			viewLinePaddingBottom.setVisibility(View.GONE);
			bgView.setBackgroundResource(R.drawable.list_item_bg_selector_top);
			break;
		case ITEM_VIEW_POSITION_MIDDLE:
			viewLinePaddingTop.setVisibility(View.GONE);
			viewLinePaddingBottom.setVisibility(View.GONE);
			bgView.setBackgroundResource(R.drawable.list_item_bg_selector_middle);
			break;
		case ITEM_VIEW_POSITION_BOTTOM:
			viewLinePaddingTop.setVisibility(View.GONE);
			viewLinePaddingBottom.setVisibility(View.VISIBLE);
			bgView.setBackgroundResource(R.drawable.list_item_bg_selector_bottom);
			break;
		case ITEM_VIEW_POSITION_SINGLE:
			viewLinePaddingTop.setVisibility(View.VISIBLE);
			viewLinePaddingBottom.setVisibility(View.VISIBLE);
			bgView.setBackgroundResource(R.drawable.list_item_bg_selector_single);
			break;
		}
	}
	
	/**
	 * contentView is always set in the constructor, so these getters only avoid repeating the
	 * lookup.
	 */
	public TextView getTvCRBTTime() {
		if(tvCRBTTime==null){
			tvCRBTTime=(TextView) contentView.findViewById(R.id.tvCRBTTime);
		}
		return tvCRBTTime;
	}


	public TextView getTvCRBTName() {
		if(tvCRBTName==null){
			tvCRBTName=(TextView) contentView.findViewById(R.id.tvCRBTName);
		}
		return tvCRBTName;
	}


	public Button getBtnMenu() {
		if(btnMenu==null){
			btnMenu=(Button) contentView.findViewById(R.id.btnOpenMenu);
		}
		return btnMenu;
	}
	public View getContentView(){
		return contentView;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Restyles immediately, so a reused row can be moved to another slot by calling this again.
	 */
	public void setPosition(int position) {
		this.position = position;
		updatePosition();
	}
	
}
