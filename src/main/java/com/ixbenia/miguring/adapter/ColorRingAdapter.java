/*
 * Shows color ring entries whose IDs are held in order in a key list, looking up each
 * ColorRingModel in the ring map of the ModelManager singleton. Each row gets a play icon, the
 * album name, a description and a checkbox. This adapter is the checkbox listener and records
 * checked model IDs in a set that callers read through getChecked. The checkbox tag carries the
 * row position, so the click handler can find the model again.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.holder.GroupCrbtItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ModelManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述：彩铃列表适配器
 *
 */
public final class ColorRingAdapter extends BaseAdapter implements
    View.OnClickListener {
  
  /** 上下文环境 **/
  private Context context;
  
  /** 彩铃集合的ID **/
  private List keys;
  
  /** CheckBox的选择集合 **/
  private Set checked;
  
  /**
   * @param context 上下文环境
   */
  public ColorRingAdapter(Context context) {
    super();
    this.context = context;
  }
  
  /**
   * 获取彩铃数据
   * @param position 位置
   * @return 彩铃数据
   */
  private ColorRingModel getModel(int position) {
    // Null comes back for a position past the key list, a missing ring map, or a key that is not
    // in the map.
    if(position < getCount()) {
      String key = (String) this.keys.get(position);
      if(ModelManager.getInstance().getRingMap() != null) {
        return ModelManager.getInstance().getRingMap().get(key);
      }
    }
    
    return null;
  }
  
  /**
   * 获取选择的集合
   * @return 选择集合
   */
  public Set getChecked() {
    // Null until the first checkbox click creates the set; after that it holds the IDs of checked
    // models.
    return this.checked;
  }
  
  /**
   * 设置彩铃集合ID
   * @param keys 彩铃集合ID
   */
  public void setKeys(List keys) {
    // Only the order of IDs lives here; the model data itself stays in the ModelManager map.
    this.keys = keys;
  }
  
  @Override
  public int getCount() {
    return this.keys != null ? this.keys.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return getModel(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    GroupCrbtItemHolder holder;
    if(convertView == null) {
      holder = new GroupCrbtItemHolder(context);
      convertView = holder.getRootView();
    } else {
      holder = (GroupCrbtItemHolder) convertView.getTag();
    }
    
    ColorRingModel model = getModel(position);
    
    if(model != null) {
      // 设置图标
      holder.getIcon().setImageResource(R.drawable.icon_play);
      holder.getTitleView().setText(model.getAlbum());
      holder.getDescView().setText(model.getDescription());
      
      // 选项按钮
      holder.getCheckBox().setVisibility(View.VISIBLE);
      holder.getCheckBox().setOnClickListener(this);
      // onClick reads this position tag to find the model, so it is reset on every bind of a
      // recycled row.
      holder.getCheckBox().setTag(position);
      
      String key = model.getId();
      
      // The box state is set on every bind, because a recycled row would otherwise keep the
      // previous row's check state.
      if(this.checked != null && this.checked.contains(key)) {       
        holder.getCheckBox().setChecked(true);
      } else {
        holder.getCheckBox().setChecked(false);
      }
      
      // 内容区域
      int len = getCount();
      // Style choice: a single row gets 19, the first of several 16, the last 18 and all others
      // 17.
      if(position == 0) {
        if(len > 1) {
          holder.setItemPosition(16);
        } else {
          holder.setItemPosition(19);
        }
      } else if(position == len - 1) {
        holder.setItemPosition(18);
      } else {
        holder.setItemPosition(17);
      }
    }
    
    // Tagging after binding also covers newly created rows, which are not tagged where they are
    // built.
    convertView.setTag(holder);
    
    return convertView;
  }

  @Override
  public void onClick(View v) {
    if(v instanceof CheckBox) {
      CheckBox box = (CheckBox) v;
      
      // The set is created on the first click, which is when getChecked stops returning null.
      if(this.checked == null) {
        checked = new HashSet();
      }
      
      int position = (Integer) v.getTag();
      
      ColorRingModel model = getModel(position);
      
      if(model != null) {
        // Checking adds the model ID and unchecking removes it; adding an ID that is already there
        // leaves the set unchanged.
        if(box.isChecked()) {
          checked.add(model.getId());
        } else if(checked.contains(model.getId())) {
          checked.remove(model.getId());
        }
      }
    }
  }

}
