/*
 * Compound view that inflates a title bar above a grid of tags. The constructors look up the
 * views, size the title bar and text, and bind a grid adapter to the tagList field. setTagList
 * hands a new list to that adapter. Clicking a grid item only logs that tag.
 */
package com.ixbenia.miguring.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.adapter.RingLibraryClassifyGridViewAdapter;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.util.AspLog;

import java.util.ArrayList;
import java.util.List;

public class RingLibraryClassifyItemLayout extends LinearLayout {

	private TextView tagName;
	private RingLibraryClassifyGridViewAdapter adapter;
	/**
	 * Shared with the adapter when it is created; setTagList replaces this reference and passes
	 * the new list on.
	 */
	private List<TagModel> tagList = new ArrayList<TagModel>();
	private GridView classifyItem_gridView ;
	/**
	 * initView must run before Theme.setTextSize, because it is initView that assigns tagName.
	 */
	public RingLibraryClassifyItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ringlibrary_classify_item_layout, this);
		classifyItem_gridView = (GridView) findViewById(R.id.classifyItem_gridView);
		initView();
		Theme.setTextSize(tagName, Theme.size32);
		adapter = new RingLibraryClassifyGridViewAdapter(context, tagList);
		classifyItem_gridView.setAdapter(adapter);
		classifyItem_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes tagList, so this list must match the list the adapter is
				// showing.
				AspLog.i("RingLibraryClassifyItemLayout", tagList.get(position).toString());
			}
		});
	}
	
	/**
	 * Same setup as the constructor above but with no attributes; tagName is again assigned by
	 * initView before its text size is set.
	 */
	public RingLibraryClassifyItemLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ringlibrary_classify_item_layout, this);
		initView();
		classifyItem_gridView = (GridView) findViewById(R.id.classifyItem_gridView);
		Theme.setTextSize(tagName, Theme.size32);
		adapter = new RingLibraryClassifyGridViewAdapter(context, tagList);
		classifyItem_gridView.setAdapter(adapter);
		classifyItem_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AspLog.i("RingLibraryClassifyItemLayout", tagList.get(position).toString());
			}
		});
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List<TagModel> getTagList() {
		return tagList;
	}
	/**
	 * Empties the previous list object unless it is the new one, so any list a caller passed
	 * earlier is cleared. The new list is kept without a copy and given to the adapter.
	 */
	public void setTagList(List<TagModel> tagList) {
		if (this.tagList != tagList) {
			this.tagList.clear();
		}
		this.tagList = tagList;
		adapter.setTagList(tagList);
	}
	public TextView getTagName() {
		return tagName;
	}
	/**
	 * Replaces only the reference; the view found in the inflated layout stays where it is.
	 */
	public void setTagName(TextView tagName) {
		this.tagName = tagName;
	}
	public GridView getClassifyItem_gridView() {
		return classifyItem_gridView;
	}
	/**
	 * Replaces only the reference; the new grid gets neither the adapter nor the click listener.
	 */
	public void setClassifyItem_gridView(GridView classifyItem_gridView) {
		this.classifyItem_gridView = classifyItem_gridView;
	}
	/**
	 * Finds the title views and sets their sizes and margins; it is the place where tagName is
	 * assigned.
	 */
	public void initView(){
		 View userring_titleimg1 =  findViewById(R.id.userring_titleimg1);
		 tagName = (TextView)  findViewById(R.id.userring_titletext1);
	     RelativeLayout userring_titlelayout1 = (RelativeLayout)  findViewById(R.id.userring_titlelayout1);
	     Theme.setViewSize(userring_titlelayout1,-1,Theme.pix(80));
	     Theme.setViewSize(userring_titleimg1,Theme.pix(6),Theme.pix(35));
	     Theme.setViewMargin(userring_titleimg1,Theme.pix(15), 0, 0, 0);
	     Theme.setViewMargin(tagName,Theme.pix(30), 0, 0, 0);
	     Theme.setTextSize(tagName,Theme.size32);

	}
	
	

}
