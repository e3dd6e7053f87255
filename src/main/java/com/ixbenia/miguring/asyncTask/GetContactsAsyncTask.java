/*
 * Reads contacts from the Android contacts provider or the SIM card on a background thread and
 * posts them to a Handler as a Bundle. doInBackground branches on its first parameter. The group
 * type builds groups with their member phone numbers. The phone type picks between a query ordered
 * by sort_key and a fallback sorted in memory by pinyin. The SIM type reads name and number pairs.
 * Every number passes through phoneNumberFilter, and useCMCCFilter, set before execute, drops
 * numbers that MiguRingUtils.isCMCCPhoneNumber rejects. The phone readers also fill
 * onlyCMCCcontactList, which doInBackground puts in the Bundle beside the full list.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.ixbenia.miguring.model.ContactGroupModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.util.HanziToPinyin;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 获取联系人列表
 */
public class GetContactsAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle> {

	/**
	 * SIM卡联系人类型
	 */
	public static final int CONTACTS_TYPE_SIM = 1001;
	/**
	 * 手机联系人类型
	 */
	public static final int CONTACTS_TYPE_PHONE = 1000;
	/**
	 * 组类型
	 */
	public static final int CONTACTS_TYPE_GROUP = 1002;

	/**
	 * Column name probed in doInBackground; when the Phone provider exposes it, rows are ordered
	 * by it in the query instead of being sorted in memory.
	 */
	private String SORT_KEY = "sort_key";

	/**
	 * Written by whichever phone reader ran, holding the CMCC-flagged subset of its list in the
	 * same order; doInBackground sends it as "data_only_cmcc". Null until a phone reader has run.
	 */
	private List<ContactModel> onlyCMCCcontactList;
	/**
	 * When true, each reader skips numbers that are not CMCC before building a model.
	 * doInBackground reads it, so setUseCMCCFilter must come before execute.
	 */
	private boolean useCMCCFilter = false;

	private Handler mHandler;
	private Context mContext;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param handler
	 */
	public GetContactsAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
		mContext = context;
	}

	@Override
	protected Bundle doInBackground(Integer... params) {
		Bundle bundle = new Bundle();
		// Only the first parameter is read; a value matching none of the CONTACTS_TYPE constants
		// returns an empty Bundle with no "what".
		int type = params[0];
		switch (type) {
		case CONTACTS_TYPE_GROUP:
			// 读取联系人组
			List<ContactGroupModel> contactGroupList = getGroupContacts();
			bundle.putInt("what", 35);
			bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) contactGroupList);
			break;
		case CONTACTS_TYPE_PHONE:
			List<ContactModel> contactPhoneList;
			// 取排序字段sort key,判断是否支持该字段
			int index = -1;
			try {
				ContentResolver resolver = mContext.getContentResolver();
				Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, null, null, null, null);
				if (phoneCursor != null) {
					index = phoneCursor.getColumnIndex(SORT_KEY);
					phoneCursor.close();
				}
			} catch (Throwable e) {
			}
			if (index != -1) {
				contactPhoneList = getAllContactsFromPhone23();
			} else {
				contactPhoneList = getAllContactsFromPhone();
			}

			// Collects each model's Phone._ID, skipping nulls, and sends them as
			// "data_all_contact_id_list".
			ArrayList<String> allIdList = new ArrayList<String>();

			if (contactPhoneList != null) {
				for (ContactModel model : contactPhoneList) {
					String id = model.getId();
					if (id != null) {
						allIdList.add(id);
					}
				}
			}
			bundle.putInt("what", 36);
			bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) contactPhoneList);
			bundle.putParcelableArrayList("data_only_cmcc", (ArrayList<? extends Parcelable>) onlyCMCCcontactList);
			bundle.putStringArrayList("data_all_contact_id_list", allIdList);
			break;
		case CONTACTS_TYPE_SIM:
			// 读取SIM卡联系人
			List<ContactModel> contactSIMList = getAllContactsFromSIM();
			bundle.putInt("what", 37);
			bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) contactSIMList);
		default:
			break;
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (result != null) {
			// The message id comes from the Bundle's "what", and the whole Bundle rides along so
			// the receiver can read "data" and the other keys.
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}

	/**
	 * 获取联系人组列表
	 * 
	 */
	private List<ContactGroupModel> getGroupContacts() {
		// Builds one ContactGroupModel per group whose GROUP_VISIBLE is "0", ordered by group id.
		// For each group, three queries follow: membership rows give raw contact ids, RawContacts
		// gives name, contact id and ringtone for those ids, and phone Data rows give one
		// ContactModel per number. count totals the numbers across all groups and is only logged.
		int count = 0;
		ContentResolver resolver = mContext.getContentResolver();

		List<ContactGroupModel> contactGroupList = new ArrayList<ContactGroupModel>();
		Cursor cursor = resolver.query(Groups.CONTENT_URI, 
				new String[] { Groups._ID, Groups.TITLE },
				Groups.GROUP_VISIBLE + "=?", new String[] { "0" }, Groups._ID);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(Groups._ID));
			String title = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
			ContactGroupModel groupModel = new ContactGroupModel();
			groupModel.setGroupDisplayName(title);
			groupModel.setGroupId(id);
			contactGroupList.add(groupModel);
		}
		if (cursor != null) {
			cursor.close();
		}

		String[] groupRawContactId = { GroupMembership.RAW_CONTACT_ID };

		for (ContactGroupModel groupModel : contactGroupList) {
			Cursor rawContactIdCursor = resolver.query(Data.CONTENT_URI,
					groupRawContactId, GroupMembership.GROUP_ROW_ID + "="
							+ groupModel.getGroupId(), null, null);
			if (rawContactIdCursor != null) {
				// The IN list starts with 0 so it is never empty; members 5 and 9 give " IN
				// (0,5,9)". The same clause filters both the RawContacts and the Data query.
				StringBuffer sb = new StringBuffer(" IN (0");
				while (rawContactIdCursor.moveToNext()) {
					long rawContactId = rawContactIdCursor.getLong(0);
					sb.append(",").append(rawContactId);
				}
				sb.append(")");
				rawContactIdCursor.close();
				// 获取联系人
				Map<String, String[]> rawContactIdName = new HashMap<String, String[]>();
				Cursor nameCursor = resolver
						.query(RawContacts.CONTENT_URI,
								new String[] { RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.DISPLAY_NAME_PRIMARY,
										RawContacts.CUSTOM_RINGTONE },
								RawContacts._ID + sb.toString(), null, null);
				if (nameCursor != null) {
					while (nameCursor.moveToNext()) {
						String id = nameCursor.getString(0);
						String contactId = nameCursor.getString(1);
						String name = nameCursor.getString(2);
						String customRingtone = nameCursor.getString(3);
						rawContactIdName.put(id, new String[] { name, contactId, customRingtone });
					}
					nameCursor.close();
				}

				List<ContactModel> contactList = new ArrayList<ContactModel>();
				// Limits rows to the phone MIME type and reads NORMALIZED_NUMBER, not the raw
				// NUMBER used by the other readers.
				Cursor phoneNumberCursor = resolver.query(Data.CONTENT_URI,
						new String[] { Data._ID, Phone.NORMALIZED_NUMBER,
								Data.RAW_CONTACT_ID },
						Data.RAW_CONTACT_ID + sb.toString() + " and "
								+ Data.MIMETYPE + "='"
								+ Phone.CONTENT_ITEM_TYPE + "'", null, null);
				if (phoneNumberCursor != null) {
					while (phoneNumberCursor.moveToNext()) {
						String phoneNumberString = phoneNumberCursor
								.getString(1);
						String phoneNumber = phoneNumberFilter(phoneNumberString);
						boolean isCmcc = MiguRingUtils.isCMCCPhoneNumber(
								mContext, phoneNumber);
						// phoneNumberFilter returns null only for null input, so only rows with no
						// normalized number are skipped.
						if (phoneNumber != null) {
							String rawContactId = phoneNumberCursor
									.getString(2);

							ContactModel model = new ContactModel();
							model.setRawContactsId(rawContactId);
							model.setPhoneNumber(phoneNumber);
							String[] nameRingtone = rawContactIdName
									.get(rawContactId);
							model.setDisplayName(nameRingtone[0]);
							model.setContactId(nameRingtone[1]);
							model.setCustomRingtone(nameRingtone[2]);
							model.setCMCC(isCmcc);
							contactList.add(model);
							if(!"".equals(nameRingtone[1])){
								
							}
						}
					}
					phoneNumberCursor.close();
				}
				count = count + contactList.size();
				groupModel.setContactList(contactList);
			}
		}
		MiguRingUtils.print("总数据个数 count = " + count);
		return contactGroupList;
	}

	/**
	 * 获取手机上联系人
	 * 
	 */
	private List<ContactModel> getAllContactsFromPhone() {
		// Used when sort_key is unavailable. The LinkedHashSet keeps first-seen order and drops
		// models that ContactModel's equals and hashCode treat as equal.
		Set<ContactModel> contactSet = new LinkedHashSet<ContactModel>();
		List<ContactModel> contactList = new ArrayList<ContactModel>();
		// Reset on every call so the CMCC subset matches this run; it stays empty if the query
		// fails.
		onlyCMCCcontactList =new ArrayList<ContactModel>();
		// 得到手机通讯录联系人信息
		String[] PHONES_PROJECTION = new String[] { Phone._ID,
				Phone.RAW_CONTACT_ID, Phone.CONTACT_ID,
				Contacts.DISPLAY_NAME_PRIMARY, Phone.NUMBER,
				RawContacts.CUSTOM_RINGTONE };
		// Limits rows to phone entries whose data1 (the number column) is not empty.
		String whereSection =Data.MIMETYPE
				+ "='vnd.android.cursor.item/phone_v2' AND data1!=''";
		Cursor phoneCursor = null;
		try {
			phoneCursor = mContext.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION,
					whereSection, null, null);
		} catch (Throwable e) {
		}
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumberString = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
				String phoneNumber = phoneNumberFilter(phoneNumberString);
				boolean isCmcc = MiguRingUtils.isCMCCPhoneNumber(mContext, phoneNumber);
				// 判断是否选取移动手机号码
				if (useCMCCFilter && !isCmcc) {
					continue;
				}
				
				if(MiguRingUtils.isEmpty(phoneNumber)){
					continue;
				}

				String _id = phoneCursor.getString(phoneCursor.getColumnIndex(Phone._ID));
				String rawContactId = phoneCursor.getString(phoneCursor.getColumnIndex(Data.RAW_CONTACT_ID));
				String contactId = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.CONTACT_ID));
				String displayName = phoneCursor.getString(phoneCursor
						.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY));

				// A nameless contact shows its number, which then also drives its index letter.
				if (displayName == null || "".equals(displayName)) {
					displayName = phoneNumber;
				}

				// 返回拼音
				String py = HanziToPinyin.convertPinyin(displayName);

				// Index letter is the first character of the trimmed pinyin: a lowercase ASCII
				// letter is uppercased, an uppercase one kept, anything else gives "#". For
				// example, pinyin "zhang san" gives "Z".
				if (MiguRingUtils.isEmpty(py)) {
					py = "#";
				} else {
					char letter = py.trim().charAt(0);
					if (letter >= 'a' && letter <= 'z') {
						// Subtracting 32 maps ASCII lowercase to uppercase, e.g. 'z' (122) to 'Z'
						// (90).
						py = String.valueOf((char) (letter - 32));
					} else if (letter >= 'A' && letter <= 'Z') {
						py = String.valueOf(letter);
					} else {
						py = "#";
					}
				}

				String customRingtone = phoneCursor.getString(phoneCursor.getColumnIndex(RawContacts.CUSTOM_RINGTONE));

				ContactModel model = new ContactModel();
				model.setId(_id);
				model.setRawContactsId(rawContactId);
				model.setContactId(contactId);
				model.setDisplayName(displayName);
				model.setPy(py);
				model.setPhoneNumber(phoneNumber);
				model.setCustomRingtone(customRingtone);
				model.setCMCC(isCmcc);
				// 所有联系人
				contactSet.add(model);
			}

			try {
				phoneCursor.close();
			} catch (Throwable e) {
			}

			// Sorting happens after de-duplication, and the CMCC subset is taken from the sorted
			// list so both share one order.
			contactList = new ArrayList<ContactModel>(contactSet);
			Collections.sort(contactList, new PinyinComparator());
			
			for(ContactModel model:contactList){
				if(model.isCMCC()){
					onlyCMCCcontactList.add(model);
				}
			}

			return contactList;
		} else {
			return contactList;
		}
	}

	/**
	 * 获取手机上联系人(按sort_key排序)
	 * 
	 */
	private List<ContactModel> getAllContactsFromPhone23() {
		// Relies on the provider ordering rows by sort_key, so no in-memory sort is done. The CMCC
		// subset is gathered in its own LinkedHashSet during the same pass. Any exception returns
		// an empty list and leaves onlyCMCCcontactList as it was.
		Set<ContactModel> contactSet = new LinkedHashSet<ContactModel>();
		Set<ContactModel> onlyContactSet = new LinkedHashSet<ContactModel>();
		// 得到手机通讯录联系人信息
		String[] PHONES_PROJECTION = new String[] { Phone._ID,
				Phone.RAW_CONTACT_ID, Phone.CONTACT_ID,
				Contacts.DISPLAY_NAME_PRIMARY, Phone.NUMBER,
				RawContacts.CUSTOM_RINGTONE, SORT_KEY };
		String whereSection =Data.MIMETYPE
				+ "='vnd.android.cursor.item/phone_v2' AND data1!=''";
		try {
			Cursor phoneCursor = mContext.getContentResolver()
					.query(Phone.CONTENT_URI, PHONES_PROJECTION, whereSection,
							null, SORT_KEY);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					String phoneNumberString = phoneCursor
							.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
					String phoneNumber = phoneNumberFilter(phoneNumberString);
					boolean isCmcc = MiguRingUtils.isCMCCPhoneNumber(mContext,
							phoneNumber);
					// 判断是否选取移动手机号码
					if (useCMCCFilter && !isCmcc) {
						continue;
					}
					if (MiguRingUtils.isEmpty(phoneNumber)) {
						continue;
					}
					String _id = phoneCursor.getString(phoneCursor
							.getColumnIndex(Phone._ID));
					String rawContactId = phoneCursor.getString(phoneCursor
							.getColumnIndex(Data.RAW_CONTACT_ID));
					String contactId = phoneCursor.getString(phoneCursor
							.getColumnIndex(Phone.CONTACT_ID));
					String displayName = phoneCursor
							.getString(phoneCursor
									.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY));

					// 如果displayName为空，displayName = phoneNumber
					if (MiguRingUtils.isEmpty(displayName)) {
						displayName = phoneNumber;
					}

					String customRingtone = phoneCursor
							.getString(phoneCursor
									.getColumnIndex(RawContacts.CUSTOM_RINGTONE));

					// sort_key
					String sort_key = phoneCursor.getString(phoneCursor
							.getColumnIndex(SORT_KEY));

					// 存储联系人
					ContactModel model = new ContactModel();
					model.setId(_id);
					model.setRawContactsId(rawContactId);
					model.setContactId(contactId);
					model.setDisplayName(displayName);
					// The index letter comes from sort_key; when sort_key equals the display name,
					// the pinyin conversion is used instead.
					String py = sort_key;
					if (displayName.equals(py)) {
						py = HanziToPinyin.convertPinyin(displayName);
					}

					// The "#" choice tests sort_key itself, not the converted pinyin.
					if (MiguRingUtils.isEmpty(sort_key)) {
						py = "#";
					} else {
						char letter = py.trim().charAt(0);
						if (letter >= 'a' && letter <= 'z') {
							py = String.valueOf((char) (letter - 32));
						} else if (letter >= 'A' && letter <= 'Z') {
							py = String.valueOf(letter);
						} else {
							py = "#";
						}
					}

					model.setPy(py);
					model.setPhoneNumber(phoneNumber);
					model.setCustomRingtone(customRingtone);
					model.setCMCC(isCmcc);
					// 所有联系人
					contactSet.add(model);
					if (isCmcc) {
						onlyContactSet.add(model);
					}
				}

				phoneCursor.close();
			}

			List<ContactModel> contactList = new ArrayList<ContactModel>(
					contactSet);
			onlyCMCCcontactList = new ArrayList<ContactModel>(onlyContactSet);
			return contactList;

		} catch (Throwable e) {
			return new ArrayList<ContactModel>();
		}
	}

	/**
	 * 获取SIM卡上的联系人
	 * 
	 */
	private List<ContactModel> getAllContactsFromSIM() {

		// Reads only name and number, so SIM models carry no ids or ringtone. Unlike the phone
		// readers, there is no de-duplication, sorting or CMCC subset, and only a null number is
		// skipped, so an empty one is kept.
		List<ContactModel> contactList = new ArrayList<ContactModel>();

		String[] PHONES_PROJECTION = new String[] {
				"name", "number" };
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				String phoneNumberString = phoneCursor
						.getString(phoneCursor.getColumnIndex("number"));
				String phoneNumber = phoneNumberFilter(phoneNumberString);
				boolean isCmcc = MiguRingUtils.isCMCCPhoneNumber(mContext, phoneNumber);
				// 判断是否选取移动手机号码
				if (useCMCCFilter && !isCmcc) {
					continue;
				}
				if (phoneNumber == null) {
					continue;
				}

				String contactName = phoneCursor.getString(phoneCursor
						.getColumnIndex("name"));

				ContactModel model = new ContactModel();
				model.setDisplayName(contactName);
				model.setPhoneNumber(phoneNumber);
				model.setCMCC(isCmcc);
				contactList.add(model);
			}

			phoneCursor.close();

			return contactList;
		} else {
			return contactList;
		}
	}

	/**
	 * 过滤电话号码（只保留数字，超过11位时取后11位）
	 * 
	 * @param phoneNumberString
	 * @return
	 */
	private String phoneNumberFilter(String phoneNumberString) {
		// Removes every non-digit, then keeps the last 11 digits. For example, "+86 131-2345-6789"
		// becomes "8613123456789" (13 digits), then "13123456789". Shorter results, including "",
		// are returned as they are, and null stays null.
		if(phoneNumberString != null){
			String regEx = "[^0-9]";
			Pattern p = Pattern.compile(regEx);
			phoneNumberString = p.matcher(phoneNumberString).replaceAll("");
		}
		
		String phoneNumber;
		if (phoneNumberString != null && phoneNumberString.length() >= 11) {
			String phoneNumberStr = phoneNumberString.substring(phoneNumberString
					.length() - 11);
			phoneNumber = phoneNumberStr;
		} else {
			phoneNumber = phoneNumberString;
		}
		return phoneNumber;
	}

	/**
	 * Affects a run only when called before execute.
	 */
	public void setUseCMCCFilter(boolean useCMCCFilter) {
		this.useCMCCFilter = useCMCCFilter;
	}
}
