/*
 * Lists option strings for a popup, showing the icon only on the selected position and hiding it
 * on every other row. Each row is inflated from a layout, and its views are kept in an
 * OptionViewHolder stored as the row's tag.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 选项弹出适配器
 * 
 */
public final class OptionPopupAdapter extends BaseAdapter {

  /** 上下文环境对象 **/
  private Context context;

  /**
   * 弹出选择框选选择项
   */
  private int selected;

  /** 弹出窗口条目显示的文本 **/
  private String[] items;

  /**
   * 构造函数
   * 
   * @param ctx 上下文环境
   * @param items 显示的文本
   */
  public OptionPopupAdapter(Context ctx, String[] items) {
    super();
    this.context = ctx;
    this.items = items;
  }

  /**
   * 设置选项索引
   * 
   * @param index 选项
   */
  public void setSelectedIndex(int index) {
    // selected starts at 0, so the first option is marked until this is called; the notify that
    // follows makes visible rows redraw with the new mark.
    this.selected = index;
    
    // 刷新数据
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items != null ? items.length : 0;
  }

  @Override
  public Object getItem(int position) {
    return items[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    OptionViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.list_option_popupwindow_item_layout, null);
      viewHolder = new OptionViewHolder(this);
      viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivSelectBox);
      viewHolder.label = (TextView) convertView.findViewById(R.id.tvItemName);
    } else {
      viewHolder = (OptionViewHolder) convertView.getTag();
    }

    if (position == this.selected) {
      viewHolder.icon.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the icon's space, so labels line up across all rows.
      viewHolder.icon.setVisibility(View.INVISIBLE);
    }

    viewHolder.label.setText(items[position]);

    // Tagging on every bind also stores the holder for rows built on this call.
    convertView.setTag(viewHolder);

    return convertView;
  }
}
