/*
 * Backs a contact list whose rows show either the phone number or, in alert-tone mode, the
 * contact's custom ringtone title. Rows show carrier and ring-back status in browse mode, or a
 * checkbox in selection mode. getView reads the two mode flags set through setSetAlertTone and
 * setNeedCheckBox, and those setters don't notify, so callers set them before drawing or call
 * notifyDataSetChanged afterwards. Two adapter-owned maps cache ringtone lookups per contact and
 * titles per tone URI, so rebinding a row skips content-provider queries once a value is cached.
 * Checkbox clicks update the chosen-ID set and tell the hosting activity whether every row is
 * chosen.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.FriendContactMainActivity;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.ContactStatuModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The adapter itself is the click listener for every row's checkbox, and the row position travels
 * to onClick in the checkbox tag.
 */
public class FriendContactAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener {
	
	/**
	 * When true, the second text line of each row shows the contact's ringtone title instead of
	 * the phone number.
	 */
	private boolean isSetAlertTone;
	
	/** 是否需要勾选框 */
	private boolean needCheckBox;
	/** 联系人选中ID */
	private Set<String> chooseIdSet;
	
	/**
	 * Keeps the list reference as given; later list swaps should go through setList so the section
	 * index is rebuilt.
	 */
	public FriendContactAdapter(Context mContext, List<ContactModel> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Used for inflating rows and running queries, and cast to FriendContactMainActivity in
	 * onClick, so it must be that activity whenever checkboxes are clicked.
	 */
	private Context mContext;

	/** 全部数据 */
	private List<ContactModel> list;
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public ContactModel getItem(int position) {
		// Positions past the end yield null rather than throwing, and getView and onClick skip
		// null items.
		return position < getCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// A holder is built only for a freshly inflated row; recycled rows reuse the tagged
		// holder, so findViewById runs once per row view.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.friend_contact_item, null);
			viewHolder = initViewHolder(view);
			view.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		ContactModel mContact = getItem(position);
		if (mContact != null) {
			/** 设置拼音排序 */
			viewHolder.pinyinSort = mContact.getPy();

			// Visibility is reset on every bind because a recycled view keeps whatever the
			// previous row set.
			doViewVisable(viewHolder, needCheckBox);
			/** 姓名 */
			viewHolder.contactName.setText(mContact.getDisplayName());
			if (!isSetAlertTone) {
				/** 号码 */
				viewHolder.contactPhoneNum.setText(mContact.getPhoneNumber());
			}
			else {
				/** 设置联系人铃声 */
				String customRingTone = null;

				// A cached entry, including the empty marker for no custom tone, skips the
				// provider query entirely.
				if (queriedContactCustomRingToneUri.containsKey(mContact.getContactId())) {
					customRingTone = queriedContactCustomRingToneUri.get(mContact.getContactId());
				} 
				else {
					// Reads the CUSTOM_RINGTONE column of this contact's phone rows; only the
					// first row is used.
					Cursor cursor = mContext
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									new String[] { ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE }, "contact_id=?",
									new String[] { mContact.getContactId() }, null);
					if (cursor != null) {
						// When the cursor has no rows nothing is cached, so the same query runs
						// again on the next bind.
						if (cursor.moveToFirst()) {
							customRingTone = cursor.getString(0);
							if (customRingTone == null) {
								/** 缓存空串，避免重复查询 */
								customRingTone = "";
							}
							queriedContactCustomRingToneUri.put(mContact.getContactId(), customRingTone);
						}
						cursor.close();
					}
				}
				// Empty covers both an unresolved lookup and a contact without a custom tone;
				// either shows the default-ringtone label.
				if (MiguRingUtils.isEmpty(customRingTone)) {
					viewHolder.contactPhoneNum.setText(R.string.default_ring_tone);
					viewHolder.contactPhoneNum.setVisibility(View.VISIBLE);
				} 
				else {
					viewHolder.contactPhoneNum.setVisibility(View.VISIBLE);
					String toneName = null;
					if (queriedToneNameMap.containsKey(customRingTone)) {
						toneName = queriedToneNameMap.get(customRingTone);
					}
					if (!MiguRingUtils.isEmpty(toneName)) {
						viewHolder.contactPhoneNum.setText(toneName);
					} 
					else {
						// The stored tone value is parsed as a URI and its media TITLE is read;
						// any exception from the query is swallowed, leaving the cursor null so
						// the row falls back to the default label.
						Uri uri = Uri.parse(customRingTone);
						Cursor cursor = null;
						try {
							cursor = mContext.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.TITLE }, null, null, null);
						} catch (Throwable e) {
						}
						if (cursor != null){
							if (cursor.moveToFirst()) {
									toneName = cursor.getString(0);
									viewHolder.contactPhoneNum.setText(toneName);
								}
							cursor.close();
							}
						// Only non-empty titles are cached, so a failed title lookup is retried on
						// the next bind.
						if (!MiguRingUtils.isEmpty(toneName)) {
							queriedToneNameMap.put(customRingTone, toneName);
						}
						else {
							viewHolder.contactPhoneNum.setText(R.string.default_ring_tone);
						}
					}
				}
			}
			


			// Browse mode: icon and the two info lines come from the status cached in
			// Constants.contactQueried, keyed by phone number.
			if (!needCheckBox) {
				/** 获取通讯录联系人的状态信息 */
				ContactStatuModel contactStatuModel = null;
				if (Constants.contactQueried != null
						&& Constants.contactQueried.containsKey(mContact.getPhoneNumber())) {
					contactStatuModel = Constants.contactQueried.get(mContact.getPhoneNumber());
				}
				if (contactStatuModel != null && contactStatuModel.isPhone()) {
					/** 移动用户 */
					viewHolder.cmccInfo.setVisibility(View.VISIBLE);
					viewHolder.cmccInfo.setText(Html.fromHtml(mContext.getString(R.string.desc_cmcc_phonenumber)));
					viewHolder.crbtInfo.setVisibility(View.VISIBLE);

					// The icon and second info line separate numbers with isOpenCRBT set from
					// those without.
					if (contactStatuModel.isOpenCRBT()) {
						viewHolder.contactIcon.setImageResource(R.drawable.user_cmcc_opencrbt);
						String des = mContext.getString(R.string.desc_cmcc_phonenumber_opencrbt);
						viewHolder.crbtInfo.setText(Html.fromHtml(String.format(des)));
					}
					else {
						viewHolder.contactIcon.setImageResource(R.drawable.user_more_account);
						String des = mContext.getString(R.string.desc_cmcc_phonenumber_unopencrbt);
						viewHolder.crbtInfo.setText(Html.fromHtml(String.format(des)));
					}
				} 
				else {
					viewHolder.cmccInfo.setVisibility(View.VISIBLE);
					// With no cached status, contacts flagged isCMCC get the account icon and
					// blank info lines, others get the non-carrier icon and description.
					if (contactStatuModel == null) {
						if (mContact.isCMCC()) {
							viewHolder.contactIcon.setImageResource(R.drawable.user_more_account);
							viewHolder.cmccInfo.setVisibility(View.INVISIBLE);
							viewHolder.crbtInfo.setVisibility(View.INVISIBLE);
							viewHolder.cmccInfo.setText("");
							viewHolder.crbtInfo.setText("");
						}
						else {
							viewHolder.contactIcon.setImageResource(R.drawable.uncm_contact);
							viewHolder.cmccInfo.setText(Html.fromHtml(mContext.getString(R.string.desc_uncmcc_phonenumber)));
							viewHolder.crbtInfo.setVisibility(View.INVISIBLE);
							viewHolder.crbtInfo.setText("");
						}
					}else {
						viewHolder.contactIcon.setImageResource(R.drawable.uncm_contact);
						viewHolder.cmccInfo.setText(Html.fromHtml(mContext.getString(R.string.desc_uncmcc_phonenumber)));
						viewHolder.crbtInfo.setVisibility(View.INVISIBLE);
						viewHolder.crbtInfo.setText("");
					}

				}
				
				
				// A red dot is drawn right of the name when the number is a key of
				// Constants.friendsOrderToneMap; the else branch clears it so a recycled row
				// doesn't keep a stale dot.
				boolean isNeed_reDot = false;
				String phoneNumber=mContact.getPhoneNumber();
				if(!MiguRingUtils.isEmpty(phoneNumber)&&Constants.friendsOrderToneMap!=null&&Constants.friendsOrderToneMap.containsKey(phoneNumber)){
					isNeed_reDot = true;
				}
				if(isNeed_reDot){
					viewHolder.contactName.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.icon_new_reddot), null);
				}else{
					viewHolder.contactName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			} 
			else {
				// Selection mode: the position tag lets onClick find the contact, and the checked
				// state is rederived from chooseIdSet by contact ID on every bind.
				viewHolder.cbChoice.setTag(position);
				// Created here so rows can be bound before any set has been supplied, which also
				// guarantees onClick a non-null set.
				if (chooseIdSet == null) {
					chooseIdSet = new HashSet<String>();
				}
				String _id = mContact.getId();
				if (chooseIdSet.contains(_id)) {
					viewHolder.cbChoice.setChecked(true);
				} 
				else {
					viewHolder.cbChoice.setChecked(false);
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Shows either the checkbox with its left padding, or the icon, arrow and info lines; getView
	 * may hide info lines again after the browse branch makes them visible.
	 */
	private void doViewVisable(ViewHolder viewHolder, boolean needCheckBox) {
		if (needCheckBox) {
			viewHolder.cbChoice.setVisibility(View.VISIBLE);
			viewHolder.cbChoice.setOnClickListener(this);
			viewHolder.ivArrow.setVisibility(View.GONE);
			viewHolder.contactLeftPadding.setVisibility(View.VISIBLE);
			
			viewHolder.contactIcon.setVisibility(View.GONE);
			viewHolder.cmccInfo.setVisibility(View.INVISIBLE);
			viewHolder.crbtInfo.setVisibility(View.INVISIBLE);
		} 
		else {
			viewHolder.cbChoice.setVisibility(View.GONE);
			viewHolder.ivArrow.setVisibility(View.VISIBLE);
			viewHolder.contactLeftPadding.setVisibility(View.GONE);
			
			viewHolder.contactIcon.setVisibility(View.VISIBLE);
			viewHolder.cmccInfo.setVisibility(View.VISIBLE);
			viewHolder.crbtInfo.setVisibility(View.VISIBLE);
		}
	}
	
	private ViewHolder initViewHolder(View view) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.contactLeftPadding = view.findViewById(R.id.contact_leftpadding);
		viewHolder.contactIcon = (ImageView) view.findViewById(R.id.contact);
		viewHolder.contactName = (TextView) view.findViewById(R.id.contactName);
		viewHolder.contactPhoneNum = (TextView) view.findViewById(R.id.contactPhoneNum);

		viewHolder.cmccInfo = (TextView) view.findViewById(R.id.cmccInfo);
		viewHolder.crbtInfo = (TextView) view.findViewById(R.id.crbtInfo);

		viewHolder.bgView = view.findViewById(R.id.bgView);
		viewHolder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
		viewHolder.cbChoice = (CheckBox) view.findViewById(R.id.cbChoice);
		return viewHolder;
	}
	
	/**
	 * pinyinSort receives the row's sort key from getPy on each bind.
	 */
	public final static class ViewHolder {
		View contactLeftPadding;
		ImageView contactIcon;
		TextView contactName;
		TextView contactPhoneNum;

		TextView cmccInfo;
		TextView crbtInfo;

		View bgView;
		ImageView ivArrow;
		CheckBox cbChoice;
		public String pinyinSort;
	}
	
	 /**
	  * Media titles keyed by ringtone URI string; entries stay for the adapter's lifetime.
	  */
	 private HashMap<String, String> queriedToneNameMap = new HashMap<String, String>();

	 /**
	  * Each contact ID's ringtone value as read from the provider, with an empty string when the
	  * contact has none.
	  */
	 private HashMap<String, String> queriedContactCustomRingToneUri = new HashMap<String, String>();

	@Override
	public void onClick(View v) {
		if (v instanceof CheckBox) {
			CheckBox cb = (CheckBox) v;
			int position = (Integer) cb.getTag();
			ContactModel mContact = getItem(position);
			if (mContact != null) {
				// By the time the click listener runs, isChecked already reflects the toggled
				// state.
				if (cb.isChecked()) {
					chooseIdSet.add(mContact.getId());
				} 
				else {
					if (chooseIdSet.contains(mContact.getId())) {
						chooseIdSet.remove(mContact.getId());
					}
				}
			}
			// Compares the set size with the row count: 12 chosen of 12 rows reports true to
			// checkOnClick, 11 reports false; IDs in the set that aren't in the current list also
			// count toward the size.
			if (chooseIdSet.size() == getCount()) {
				((FriendContactMainActivity) mContext).checkOnClick(true);
			}
			else {
				((FriendContactMainActivity) mContext).checkOnClick(false);
			}
		}
	}
	
	/**
	 * Returns the live set, so changes made by the caller show on the next bind.
	 */
	public Set<String> getChooseIdSet() {
		return chooseIdSet;
	}

	/**
	 * Replaces the set by reference; rows reflect it only after they are rebound, and null is
	 * allowed because getView recreates it.
	 */
	public void setChooseIdSet(Set<String> chooseIdSet) {
		this.chooseIdSet = chooseIdSet;
	}

	public void addChooseId(String id) {
		if (chooseIdSet == null) {
			chooseIdSet = new HashSet<String>();
		}
		chooseIdSet.add(id);
	}

	/**
	 * Section is matched as a character code against the first character of each contact's getPy,
	 * and the value 35 always returns 0. When the map is empty it scans every row once, keeping
	 * the first position per first character, so the list is expected sorted by getPy: for
	 * 'an','bo','bu', 'b' returns 1 and 'c' returns -1.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section == 35) {
			return 0;
		}
		if (Section_PositionMap.isEmpty()) {
			for (int i = 0; i < getCount(); i++) {
				ContactModel mContact = getItem(i);
				String name;
				if (mContact != null && !MiguRingUtils.isEmpty((name = mContact.getPy()))) {
					// The char widens to its numeric code so it matches the int section argument.
					int key = name.charAt(0);
					if (!Section_PositionMap.containsKey(key)) {
						Section_PositionMap.put(key, i);
					}
				}
			}
		}
		return Section_PositionMap.containsKey(section) ? Section_PositionMap.get(section) : -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	/**
	 * Filled lazily by getPositionForSection and cleared by setList.
	 */
	private HashMap<Integer, Integer> Section_PositionMap = new HashMap<Integer, Integer>();

	/**
	 * Clearing the index forces a rebuild for the new list; this doesn't call
	 * notifyDataSetChanged.
	 */
	public void setList(List<ContactModel> list) {
		this.list = list;
		Section_PositionMap.clear();
	}

	public boolean isNeedCheckBox() {
		return needCheckBox;
	}

	/**
	 * Takes effect on the next getView, since no refresh is triggered here.
	 */
	public void setNeedCheckBox(boolean needCheckBox) {
		this.needCheckBox = needCheckBox;
	}

	public boolean isSetAlertTone() {
		return isSetAlertTone;
	}

	public void setSetAlertTone(boolean isSetAlertTone) {
		this.isSetAlertTone = isSetAlertTone;
	}
}
