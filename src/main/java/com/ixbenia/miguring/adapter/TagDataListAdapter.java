/*
 * Lists tag names. Each row is inflated from the tag item layout, its name TextView is cached in a
 * small holder stored on the view's tag, and the tag model at that position supplies the text.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.TagModel;

import java.util.List;

public class TagDataListAdapter extends BaseAdapter {
	private Context context;
	private List<TagModel> tagList;

	public TagDataListAdapter(Context context, List<TagModel> tagList) {
		this.context = context;
		this.tagList = tagList;
	}

	@Override
	public int getCount() {
		return tagList != null ? tagList.size() : 0;
	}

	@Override
	public TagModel getItem(int position) {
		// Null for negative positions, for positions past the end, or when the list is null;
		// getView then leaves the row text as it was.
		return (position >= 0 && position < getCount()) ? tagList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TagListItemHolder holder = null;
		if (view == null) {
			// The row is inflated with no parent, so the list supplies the row's layout params
			// itself.
			view = LayoutInflater.from(context).inflate(R.layout.tag_list_item_layout, null);
			holder = new TagListItemHolder();
			holder.tvTagName = (TextView) view.findViewById(R.id.tvTagName);
			view.setTag(holder);
		} else {
			holder = (TagListItemHolder) view.getTag();
		}
		TagModel tagModel = getItem(position);
		if (null != tagModel) {
			holder.tvTagName.setText(tagModel.getTagName());
		}
		return view;
	}

	/**
	 * Swaps the list without notifying, so callers need to call notifyDataSetChanged afterwards.
	 */
	public void setRingList(List<TagModel> tagList) {
		this.tagList = tagList;
	}

	class TagListItemHolder {
		private TextView tvTagName;
	}
}
