/*
 * Shows a list of ContactModel entries as contact rows. It also lets a fast-scroll index jump to
 * the first contact whose pinyin starts with a given character. getView fills a reused
 * FriendContactHolder for each row. It looks up the phone number in the shared
 * Constants.contactQueried and Constants.friendsOrderToneMap maps to decide the crown icon and the
 * red dot. The character-to-position table is built on the first getPositionForSection call. It is
 * emptied whenever the list is swapped or cleared, so the next lookup rebuilds it from the current
 * data.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.layoutholder.FriendContactHolder;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.ContactStatuModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.HashMap;
import java.util.List;

public class NewFriendContactAdapter extends BaseAdapter implements SectionIndexer{
	private List<ContactModel> list;
	private Context context;
	private FriendContactHolder.FriendContactClickListener listener;
	/**
	 * Maps the char code of a pinyin's first character to the index of the first contact that
	 * starts with it; an empty map means the table still has to be built.
	 */
	private HashMap<Integer, Integer> Section_PositionMap = new HashMap<Integer, Integer>();
	public NewFriendContactAdapter(Context mContext,List<ContactModel> list){
		this.context=mContext;
		this.list=list;
	}
	
	/**
	 * A null list is ignored, keeping the current data and the current index table.
	 */
	public void changeData(List<ContactModel> newList) {
		if (newList != null) {
			list = newList;
			Section_PositionMap.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties the held list in place, so the list the caller passed in is cleared too.
	 */
	public void clear() {
		list.clear();
		Section_PositionMap.clear();
		notifyDataSetChanged();
	}

	public void setFriendContactClickListener(FriendContactHolder.FriendContactClickListener listener){
		this.listener=listener;
	}
	@Override
	public int getCount() {
		int len = 0;
		if(list == null) {
			len = 0;
		} else {
			len = list.size();
		}
		return len;
	}

	@Override
	public ContactModel getItem(int position) {
		ContactModel model = null;
		// Positions at or past the end give null, and getView then leaves the row's contents
		// untouched.
		if (position < getCount()) {
			model = list.get(position);
		}
		
		return model;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendContactHolder holder = null;
		if(convertView == null) {
			LayoutInflater flater = LayoutInflater.from(context);
			flater.inflate(R.layout.friend_contact_items, null);
			holder = new FriendContactHolder(context);
			holder.setFriendContactClickListener(listener);
			convertView = holder.getContentView();
			convertView.setTag(holder);
		}else{
			holder = (FriendContactHolder) convertView.getTag();
		}
		if (holder != null) {
			//创建时每次都要设置，因为viewholder是重复使用的
			holder.setPosition(position);
		}
		
		//set holder data
		ContactModel mContact = getItem(position);
		if (mContact != null) {
			//pinyin
			holder.setPinyinSort(mContact.getPy());
			//contact name
			holder.getContactName().setText(mContact.getDisplayName());
			//phone number
			holder.getContactDesc().setText(mContact.getPhoneNumber());
			
			//yellow crown
			ContactStatuModel model = null;
			// The crown shows only when a queried status exists, is a phone and has CRBT open;
			// every other case sets it to GONE, which also resets a recycled row.
			if (Constants.contactQueried != null && Constants.contactQueried.containsKey(mContact.getPhoneNumber())) {
				model = Constants.contactQueried.get(mContact.getPhoneNumber());
			}
			if (model != null && model.isPhone())
			{
				if (model.isOpenCRBT())
				{
					holder.getContactCrbt().setVisibility(View.VISIBLE);
				}
				else
				{
					holder.getContactCrbt().setVisibility(View.GONE);
				}
			}
			else
			{
				holder.getContactCrbt().setVisibility(View.GONE);
			}
			
			holder.getContactSetting();
			
			//红点
			boolean needRedDot = false;
			// The red dot appears only for a non-empty number that is a key of
			// friendsOrderToneMap; otherwise all compound drawables are removed so a reused row
			// doesn't keep an old dot.
			String phoneNumber = mContact.getPhoneNumber();			
			if (!MiguRingUtils.isEmpty(phoneNumber) && Constants.friendsOrderToneMap != null) {
				if (Constants.friendsOrderToneMap.containsKey(phoneNumber))
				{
					needRedDot = true;
				}
				
			}
			if (needRedDot) {
				holder.getContactName().setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icon_new_reddot), null);
			} else {
				holder.getContactName().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
		}
			
		return convertView;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// '#' always maps to the top of the list.
		if (sectionIndex == '#')    
			return 0;   
		// Example: pinyins "abc", "ade", "bxx" give {'a'→0, 'b'→2}; section 'b' then returns 2 and
		// 'c' returns -1. Keys are case-sensitive char codes, so 'A' and 'a' are different
		// sections.
		if (Section_PositionMap.isEmpty()) {       
			//初始化，将A-Z的位置保存在HashMap中        
			for (int i = 0; i < getCount(); i++) {          
				ContactModel contactModel = getItem(i);
				if(contactModel != null && !MiguRingUtils.isEmpty(contactModel.getPy())) {   
	                 String py = contactModel.getPy();
	                 int firstLetter = py.charAt(0);
					// Only the first index per character is kept, so a jump lands at the start of
					// a group only when the list is ordered by pinyin.
					if(!Section_PositionMap.containsKey(firstLetter)) {
	                     Section_PositionMap.put(firstLetter, i);
	                 }
				}
			}      
		}    
		int position = Section_PositionMap.containsKey(sectionIndex) ? Section_PositionMap.get(sectionIndex):-1;
		
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0 and getSections returns null, so only the
		// section-to-position direction carries information.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Unlike changeData, this swaps the list without calling notifyDataSetChanged, so rows refresh
	 * only when the caller triggers it; the index table is still reset.
	 */
	public void setList(List<ContactModel> list){
		this.list=list;
		Section_PositionMap.clear();
	}
	
}
