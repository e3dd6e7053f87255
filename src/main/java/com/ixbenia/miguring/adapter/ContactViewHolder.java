package com.ixbenia.miguring.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 描述：通讯录列表Item容器
 *
 */
final class ContactViewHolder {

	/**
	 * 分组显示
	 */
	TextView catalogView;
	
	/**
	 * 好友头像
	 */
	ImageView avatar;
	
	/**
	 * 好友名称
	 */
	TextView nameView;
	
	/**
	 * 好友电话
	 */
	TextView phoneView;
	
	/**
	 * 字母分隔线
	 */
	View catalogDivider;
	
	/**
	 * 背景色
	 */
	View background;

	/**
	 * 顶部Padding
	 */
	View paddingTopLine;
	
	/**
	 * 底部Padding
	 */
	View paddingBottomLine;
	
	/**
	 * 菜单按钮 
	 */
	Button menuButton;
	
	/**
	 * 选择模式CheckBox
	 */
	CheckBox checkBox;
	
}
