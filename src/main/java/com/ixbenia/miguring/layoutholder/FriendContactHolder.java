/*
 * Manages one contact row in a friend contact list: the layout is inflated in the constructor and
 * each child view is looked up on first request, with a Theme text size applied once at that
 * point. The crbt and setting text views forward clicks to onClick, which turns the view id into
 * TYPE_CRBT or TYPE_SETTING and passes it, with the row view and stored position, to the
 * registered FriendContactClickListener.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;

/**
 * 好友通讯录页 联系人 item 管理类
 */
public class FriendContactHolder implements View.OnClickListener {
	private Context context;
	private View view;
	private int position;
	private ImageView contactIcon;
	private TextView contactName;
	private TextView contactDesc;
	private TextView contactCrbt;
	private TextView contactSetting;
	private FriendContactClickListener listener;
	private String pinyinSort;
	
	/**
	 * Codes local to this holder; they differ from the MediaOperateType values, e.g. 1 here
	 * against 0x0101 there.
	 */
	public static final int TYPE_CRBT = 1;
	public static final int TYPE_SETTING = 2;
	
	public FriendContactHolder(Context context) {
		this.context = context;
		initContentView();
	}

	public void initContentView() {
		view = LayoutInflater.from(context).inflate(R.layout.friend_contact_items, null);
	}
	
	public View getContentView() {
		return view;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPinyinSort() {
		return pinyinSort;
	}

	public void setPinyinSort(String pinyinSort) {
		this.pinyinSort = pinyinSort;
	}
	
	public FriendContactClickListener getFriendContactClickListener() {
		return listener;
	}

	public void setFriendContactClickListener(FriendContactClickListener listener) {
		this.listener = listener;
	}
	
	public ImageView getContactIcon() {
		if(contactIcon == null) {
			contactIcon = (ImageView)view.findViewById(R.id.friend_contact_icon);
		}
		
		return contactIcon;
	}
	
	public TextView getContactName() {
		if(contactName == null) {
			contactName = (TextView)view.findViewById(R.id.friend_contact_name);
			// Text size is set only on the first lookup, so it is not reapplied when the holder is
			// reused for another row.
			Theme.setTextSize(contactName, Theme.size30);
		}
		
		return contactName;
	}
	
	public TextView getContactDesc() {
		if(contactDesc == null) {
			contactDesc = (TextView)view.findViewById(R.id.friend_contact_desc);
			Theme.setTextSize(contactDesc, Theme.size28);
		}
		
		return contactDesc;
	}
	
	public TextView getContactCrbt() {
		if(contactCrbt == null) {
			contactCrbt = (TextView)view.findViewById(R.id.friend_contact_crbt);
			Theme.setTextSize(contactCrbt, Theme.size30);
			// The click listener is attached inside the getter, so this view dispatches clicks
			// only after the getter has been called once.
			contactCrbt.setOnClickListener(this);
		}
		
		return contactCrbt;
	}
	
	public TextView getContactSetting() {
		if(contactSetting == null) {
			contactSetting = (TextView)view.findViewById(R.id.friend_contact_setting);
			Theme.setTextSize(contactSetting, Theme.size30);
			contactSetting.setOnClickListener(this);
		}
		
		return contactSetting;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while no listener is set; an id outside the two cases reaches the
		// listener as code 0.
		if(listener != null) {
			int operateType = 0;
			switch (v.getId()) {
			case R.id.friend_contact_crbt:
				operateType = FriendContactHolder.TYPE_CRBT;
				break;
			case R.id.friend_contact_setting:
				operateType = FriendContactHolder.TYPE_SETTING;
				break;
			default:
				break;
			}

			listener.viewOnClick(view, v, position, operateType);
		}
	}
	
	/**
	 * Implemented by the list owner to learn which row, by position, and which action, by
	 * operateType, was clicked.
	 */
	public interface FriendContactClickListener {
		void viewOnClick(View contentView, View v, int position, int operateType);
	}

}
