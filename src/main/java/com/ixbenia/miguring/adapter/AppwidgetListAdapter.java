/*
 * Fills a list of ring rows in one of two styles chosen by the ringType string, and turns a tap on
 * a row into a service request. getView reuses a holder stored in the row's tag and calls
 * initToneInfo for "toneList" or initScenToneInfo for "sceneToneList". It then stores the row
 * position on the background layout. onClick reads that position back and sends it one-based in an
 * intent. setScenRingList switches the adapter to the scene style.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

/**
 * 列表显示的数据源
 *
 */
public class AppwidgetListAdapter extends BaseAdapter implements View.OnClickListener{
	private List<ColorRingModel> ringList;
	private Context context;
	private Drawable defaultBitmap;
	/**
	 * Selects the row style in getView; any value other than the two checked strings fills no row
	 * data.
	 */
	private String ringType;
	
	public AppwidgetListAdapter(Context context, List<ColorRingModel> ringList,String ringType){
		this.context = context;
		this.ringList = ringList;
		this.ringType = ringType;
		// Loaded once and shown on scene rows whose own image cannot be found.
		defaultBitmap = context.getResources().getDrawable(R.drawable.appwidget_qjcl_default);
	}

	public int getCount() {
		return ringList!=null?ringList.size():0;
	}

	public ColorRingModel getItem(int position) {
		// Past the end this returns null, so getView skips filling the row but still sets its tag
		// and click listener.
		return position<getCount()?ringList.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppWidgetListItemHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.appwidget_list_item, null);
			holder = new AppWidgetListItemHolder();
			holder.layoutBg = (LinearLayout)convertView.findViewById(R.id.appwidget_list_item_bg_color);
			holder.tvToneName = (TextView)convertView.findViewById(R.id.appwidget_list_item_cl_name);
			holder.tvSingerName = (TextView)convertView.findViewById(R.id.appwidget_list_item_c2_name);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.appwidget_list_item_left_icon);
			convertView.setTag(holder);
		}else{
			holder = (AppWidgetListItemHolder)convertView.getTag();
		}
		
		ColorRingModel model = getItem(position);
		if(model!=null){
			if("toneList".equals(ringType)){
				initToneInfo(holder,model);
			}else if("sceneToneList".equals(ringType)){
				initScenToneInfo(holder,model);
			}
		}
		
		// Set on every bind because rows are recycled; onClick depends on this tag being the
		// current position.
		holder.layoutBg.setTag(position);
		holder.layoutBg.setOnClickListener(this);
		
		return convertView;
	}
	
	/**
	 * 普通个性化铃声信息显示
	 * @param holder
	 * @param model
	 */
	private void initToneInfo(AppWidgetListItemHolder holder,ColorRingModel model){
		holder.ivIcon.setVisibility(View.GONE);
		holder.tvToneName.setVisibility(View.VISIBLE);
		holder.layoutBg.setBackgroundResource(R.color.appwidget_liebiao_cl_color);
		// Name and singer share one line, so the slash separates them, e.g. "Name/" followed by
		// "Singer".
		holder.tvToneName.setText(model.getToneName()+"/");
		holder.tvSingerName.setText(model.getSingerName());
	}
	
	/**
	 * 情景铃声信息显示
	 * @param holder
	 * @param model
	 */
	private void initScenToneInfo(AppWidgetListItemHolder holder,ColorRingModel model){
		holder.ivIcon.setVisibility(View.VISIBLE);
		holder.tvToneName.setVisibility(View.GONE);
		
		// The row colour comes from the model's colour string rather than a fixed resource, unlike
		// the normal tone style.
		holder.layoutBg.setBackgroundColor(MiguRingUtils.stringParseToColor(model.getColor()));
		holder.tvSingerName.setText(model.getToneName());
		
		Drawable dw = MiguRingUtils.getAppwidgetDrawable(context,model.getCrbtId(),false);
		
		// The icon's tag records which crbtId image it shows, so a rebind with the same id keeps
		// the current image. When no drawable is found, the tag is left unchanged, and the default
		// image is set again on each bind.
		if(needChangeImg(holder.ivIcon,model.getCrbtId())){
			if(dw == null){
				holder.ivIcon.setImageDrawable(defaultBitmap);
			}else{
				holder.ivIcon.setImageDrawable(dw);
				holder.ivIcon.setTag(model.getCrbtId());
			}
		}
	}
	
	/**
	 * 判断是否需要更换图片
	 * @param view
	 * @param crbtId
	 * @return
	 */
	private boolean needChangeImg(View view,String crbtId){
		// A null tag, as on a fresh view, counts as needing an image.
		return view.getTag() == null || !view.getTag().equals(crbtId);
	}
	
	public void setScenRingList(List<ColorRingModel> list){
		ringList = list;
		// Also forces the scene style; the caller still has to notify the list to redraw.
		ringType = "sceneToneList";
	}
	
	class AppWidgetListItemHolder{
		LinearLayout layoutBg;
		ImageView ivIcon;
		TextView tvToneName;
		TextView tvSingerName;
	}

	public void onClick(View v) {
		MiguRingUtils.print("wlh isCicked + :" + v.getTag());
		Intent intent = new Intent("com.ixbenia.miguring.servie.bubbleChangeQJCL");
		// Converts to a one-based index, so the first row sends 1.
		intent.putExtra("list_position", (Integer)v.getTag()+1);
		MiguRingUtils.startService(context, intent);
		MiguRingUtils.writeActionLog(context, R.string.mobstat_bubble_change, "");
	}
	
}
