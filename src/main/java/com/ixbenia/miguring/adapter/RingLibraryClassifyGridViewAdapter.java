/*
 * Binds a list of tag models to grid cells, each a button labelled with the tag name. Clicking a
 * button opens the tag's music list screen, passing the model and its name in a Bundle. The same
 * click sends a key-value tracking event and writes an action log entry. setTagList clears the old
 * list before swapping in a new one and redraws the grid.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 分类中的tag适配数据
 */
public class RingLibraryClassifyGridViewAdapter extends BaseAdapter{

    private Context context;
    /**
     * Must be non-null: getCount, getItem and setTagList use it without a check.
     */
    private List<TagModel> tagList;
    
    public RingLibraryClassifyGridViewAdapter(Context context,List<TagModel> tagList){
        this.context = context;
        this.tagList = tagList;
    }
    
    @Override
    public int getCount() {
        return tagList.size();
    }

    @Override
    public Object getItem(int position) {
        return tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_gridview_item, null);
            viewHolder.tagButton = (Button)convertView.findViewById(R.id.tagButton);
            // The text size is applied only at inflation; recycled cells keep it.
            Theme.setTextSize(viewHolder.tagButton,Theme.size32);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final TagModel model = tagList.get(position);
        viewHolder.tagButton.setText(model.getTagName());
        // The click listener is set again on every bind, so it captures the model at this position
        // rather than the one first bound to the recycled view.
        viewHolder.tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMainTagClick(model);
            }
        });
        return convertView;
    }
    
    class ViewHolder{
        private Button tagButton;
    }
    
    public List<TagModel> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagModel> tagList) {
        // The previous list is cleared before the reference is swapped, unless the same list is
        // set again, so other holders of it see it empty.
        if (this.tagList != tagList) {
            this.tagList.clear();
        }
        this.tagList = tagList;
        // The grid then rebinds its cells from the new list.
        notifyDataSetChanged();
    }
    
    /**
     * 处理Tag的点击事件
     * 
     * @param model
     */
    private void doMainTagClick(TagModel model) {
        // A null model is ignored: nothing opens and nothing is logged.
        if (model != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("TAG_MODEL", model);
            bundle.putString("firstMenuName", model.getTagName());
            // The target screen gets the tag under "TAG_MODEL" and its name under "firstMenuName".
            // The arguments 0 and null are passed on unchanged to ActivityManager.gotoActivity.
            ActivityManager.gotoActivity(this.context, ActivityManager.ACTIVITY_TAG_MUSIC_LIST, bundle, 0, null);             
            
            /** 统计按钮点击量 */
            HashMap<String,String> infos = new HashMap<String,String>();
            infos.put("tagtype", model.getTagType());
            infos.put("tagName", model.getTagName());
            infos.put("tagId", model.getTagId());
            Track.onKVEvent(context, Constants.MGR_RINGLIBRARY_KIND_CLICK, "flag", infos, "", "", "", "", "", "");
            
            MiguRingUtils.writeActionLog(context, R.string.mobstat_tag_music_list_detail, model.getTagName());
        }
    }
}
