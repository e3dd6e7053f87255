/*
 * Supplies rows for a chart list from a list of ChartModel entries, filling a ChartItemHolder per
 * row with the chart name, description and icon. An icon comes from RingtoneUtil's drawable cache
 * when it is there. Otherwise the row shows a default image, and an ImageLoader request is started
 * once per model, with a callback that wraps this adapter. Each row's holder also gets a style
 * value chosen by whether the row is first, middle, last or the only one.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.holder.ChartItemHolder;
import com.ixbenia.miguring.model.ChartModel;
import com.ixbenia.miguring.task.ImageLoader;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.util.List;

/**
 * 描述：排行榜列表适配器
 *
 */
public final class ChartListAdapter extends BaseAdapter {

  /** 上下文环境 **/
  private Context context;
  
  /** 排行榜数据 **/
  private List charts;
  
  /**
   * @param ctx 上下文环境
   * @param charts 排行榜数据
   */
  public ChartListAdapter(Context ctx, List charts) {
    super();
    this.context = ctx;
    this.charts = charts;
  }
  
  /**
   * 设置排行榜数据
   * @param chart 排行数据
   */
  public void setCharts(List chart) {
    // Only the list reference is replaced; a bound list view shows the new data once
    // notifyDataSetChanged is called.
    this.charts = chart;
  }
  
  @Override
  public int getCount() {
    return this.charts != null ? this.charts.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Positions at or past the count give null; with no list the count is 0, so every position
    // gives null.
    return position < getCount() ? (ChartModel) this.charts.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ChartItemHolder viewHolder;
    
    // 如果是第一次进入
    if(convertView == null) {
      viewHolder = new ChartItemHolder(this.context);
      convertView = viewHolder.getRootView();
      // The holder travels with the view as its tag, so a recycled row reuses it instead of
      // building a new one.
      convertView.setTag(viewHolder);
    }
    
    // 获取Holder
    viewHolder = (ChartItemHolder) convertView.getTag(); 
    
    // 获取Model
    ChartModel model = position < getCount() ? (ChartModel) this.charts.get(position) : null;
    
    if(model != null) {
      viewHolder.getTitleView().setText(model.getChartName()); // 榜单标题
      viewHolder.getDescView().setText(model.getDescription());// 描述
      // The icon view's tag is set to this chart's URL before any load begins, so the view carries
      // the address of the chart it currently shows.
      viewHolder.getTopListIcon().setTag(model.getIconUrl()); // 排行榜图标
      
      if(model.getIconUrl() != null && model.getIconUrl().length() > 0) {
        String url = model.getIconUrl();
        Drawable cache = RingtoneUtil.loadCachedDrawable(url);
        if(cache != null) {
          viewHolder.getTopListIcon().setImageDrawable(cache);
        } else {
          viewHolder.getTopListIcon().setImageResource(R.drawable.toplist_default_icon);
          
          // The requested flag on the model stops a new load from starting each time the row is
          // redrawn, so each model gets at most one request from here.
          if(!model.isIconRequested()) {
            ImageLoader loader = new ImageLoader();
            loader.loadDrawableAsync(viewHolder.getTopListIcon(), url, new ImageLoadCallbackAdapter(this));
            model.setIconRequested(true);
          }
        }
      } else {
        viewHolder.getTopListIcon().setImageResource(R.drawable.toplist_default_icon);
      }
    }
    
    // Style values: a single row gets 19, the first of several 16, the last 18 and all others 17;
    // with 3 rows, positions 0, 1 and 2 get 16, 17 and 18.
    if(this.getCount() == 1) {
      viewHolder.setItemPosition(19);
    } else if(position == 0) {
      viewHolder.setItemPosition(16);
    } else if(position == getCount() - 1) {
      viewHolder.setItemPosition(18);
    } else {
      viewHolder.setItemPosition(17);
    }
    
    return convertView;
  }

}
