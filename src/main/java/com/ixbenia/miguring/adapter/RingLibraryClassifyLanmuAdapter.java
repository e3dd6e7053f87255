/*
 * Adapts a list of tag areas into rows whose layout depends on each area's type. Type "1" gets a
 * themed layout that is hidden when the area has no tags. Any other type gets a titled grid of
 * tags, sized to fit its children, where tapping a tag shows its name as a toast. setTagAreaList
 * swaps the backing list and redraws.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.model.TagAreaModel;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.ui.RingLibraryClassifyItemLayout;
import com.ixbenia.miguring.ui.RingLibraryClassifyItemThemLayout;
import com.ixbenia.miguring.util.GridViewHeightUtil;

import java.util.List;

public class RingLibraryClassifyLanmuAdapter extends BaseAdapter {

	private Context mContext;
	private List<TagAreaModel> tagAreaList;
	
	BasicActivity activity;
	
	public RingLibraryClassifyLanmuAdapter(Context context, List<TagAreaModel> tagAreaList,BasicActivity activity){
		this.mContext = context;
		this.tagAreaList = tagAreaList;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return tagAreaList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagAreaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Every area's type must be non-null, because equals is called on it directly. A new row
		// is inflated on every call whatever convertView holds, so each row always gets the layout
		// for its own type.
		if(tagAreaList.get(position).getType().equals("1")){
			
			ViewHolder viewHolder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_them_item, null);
			viewHolder.classifyItemThemLayout = (RingLibraryClassifyItemThemLayout)convertView.findViewById(R.id.themItem);
			
			TagAreaModel model = tagAreaList.get(position);
			// A null or empty tag list hides the themed layout instead of binding it.
			if(model.getTagList() == null || model.getTagList().isEmpty()){
				viewHolder.classifyItemThemLayout.setVisibility(View.GONE);
			}else{
				viewHolder.classifyItemThemLayout.setTagAreaModel(model,activity);
			}
			
		}else{
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_lanmuitem, null);
			viewHolder.classifyItemLayout = (RingLibraryClassifyItemLayout)convertView.findViewById(R.id.lanmuItemLayout);
			
			final TagAreaModel model = tagAreaList.get(position);
			
			viewHolder.classifyItemLayout.getTagName().setText(model.getName());
			viewHolder.classifyItemLayout.setTagList(model.getTagList());
			// This runs after setTagList, so the grid already holds this area's tags when its
			// height is set.
			GridViewHeightUtil.setGridViewHeightBasedOnChildren(viewHolder.classifyItemLayout.getClassifyItem_gridView());
			// The listener captures this row's model, so pos indexes that area's own tag list, not
			// the outer list.
			viewHolder.classifyItemLayout.getClassifyItem_gridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					Toast.makeText(mContext, model.getTagList().get(pos).getTagName(),
							300).show();
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<TagAreaModel> getTagAreaList() {
		return tagAreaList;
	}
	
	public void setTagAreaList(List<TagAreaModel> tagModels) {
		// The old list object is emptied before the reference is swapped, unless the same list is
		// set again, so any other holder of that list also sees it cleared.
		if (this.tagAreaList != tagModels) {
			this.tagAreaList.clear();
		}
		this.tagAreaList = tagModels;
		// Tells the list to re-query getCount and getView with the new list.
		notifyDataSetChanged();
	}

	/**
	 * A holder is created for each row but never attached as the view's tag, so rows do not look
	 * it up again.
	 */
	class ViewHolder{
		private RingLibraryClassifyItemThemLayout classifyItemThemLayout;
		private RingLibraryClassifyItemLayout classifyItemLayout;
	}

}
