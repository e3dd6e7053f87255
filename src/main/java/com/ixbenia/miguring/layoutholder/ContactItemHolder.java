/*
 * Holds the views of one contact row: the layout is inflated on the first call to any getter,
 * since each goes through getmContentView, and each child view is cached after its first lookup.
 * The row offers icon, name and number, the background and spacer views for grouped styling, a
 * menu button and a selection checkbox.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class ContactItemHolder {
	private Context context;
	private View mContentView;

	private ImageView contactIcon;
	private TextView contactName;
	private TextView contactPhoneNum;
	private View bgView;
	private View emptyViewPaddingTop;
	private View emptyViewPaddingBottom;
	private Button btnOpenMenu;
	private CheckBox cbChoice;


	/**
	 * Nothing is inflated here; the first getter call does it, on the caller's thread.
	 */
	public ContactItemHolder(Context context){
		this.context = context;
	}

	public View getmContentView() {
		if(mContentView == null)
			mContentView = LayoutInflater.from(context).inflate(R.layout.friend_contact_item, null);
		return mContentView;
	}

	public ImageView getContactIcon() {
		if(contactIcon == null)
			contactIcon = (ImageView)getmContentView().findViewById(R.id.contact);
		return contactIcon;
	}

	public TextView getContactName() {
		if(contactName == null)
			contactName = (TextView)getmContentView().findViewById(R.id.contactName);
		return contactName;
	}

	public TextView getContactPhoneNum() {
		if(contactPhoneNum == null)
			contactPhoneNum = (TextView)getmContentView().findViewById(R.id.contactPhoneNum);
		return contactPhoneNum;
	}

	public View getBgView() {
		if(bgView == null)
			bgView = getmContentView().findViewById(R.id.bgView);
		return bgView;
	}

	/**
	 * The padding getters read the viewLinePaddingTop and viewLinePaddingBottom ids, which differ
	 * from the field names.
	 */
	public View getEmptyViewPaddingTop() {
		if(emptyViewPaddingTop == null)
			emptyViewPaddingTop = getmContentView().findViewById(R.id.viewLinePaddingTop);
		return emptyViewPaddingTop;
	}

	public View getEmptyViewPaddingBottom() {
		if(emptyViewPaddingBottom == null)
			emptyViewPaddingBottom = getmContentView().findViewById(R.id.viewLinePaddingBottom);
		return emptyViewPaddingBottom;
	}

	public Button getBtnOpenMenu() {
		if(btnOpenMenu == null)
			btnOpenMenu = (Button)getmContentView().findViewById(R.id.btnOpenMenu);
		return btnOpenMenu;
	}
	
	/**
	 * No listener is attached here; the caller wires the checkbox and menu button.
	 */
	public CheckBox getCbChoice(){
		if(cbChoice == null)
			cbChoice = (CheckBox)getmContentView().findViewById(R.id.cbChoice);
		return cbChoice;
	}
}
