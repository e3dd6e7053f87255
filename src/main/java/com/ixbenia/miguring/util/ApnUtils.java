/*
 * Reads and edits the telephony carriers table through a ContentResolver to list enabled non-MMS
 * access points and make a chosen one preferred. getEnableAPNList feeds getEnableApnString and
 * getCM_apnID. The switch methods find an id by its normalized name through matchAPN and write it
 * with restorePreferredApn. The resolver passed to the constructor is the only instance state.
 */
package com.ixbenia.miguring.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ApnUtils {

	private static final String PREFER_APN_ID_KEY = "apn_id";

	private static final String ID = "_id";
	private static final String NAME = "name";
	private static final String APN = "apn";
	private static final String TYPE = "type";

	static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
	static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	private ContentResolver contentResolver;

	public ApnUtils(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * 取当前可用的非彩信接入点列表
	 */
	private List<APN> getEnableAPNList() {

		String projection[] = { ID + "," + APN + "," + TYPE };
		// Keeps rows whose type is not exactly mms in any letter case, or is null, and whose
		// current column is set; a type such as "default,mms" still passes because the comparison
		// covers the whole string.
		String selection = "(not lower(type)='mms' or type is null) " + "and current is not null";

		Cursor cursor = contentResolver.query(CONTENT_URI, projection, selection, null, null);

		List<APN> result = new ArrayList<APN>();
		// A null cursor yields an empty list.
		while (cursor != null && cursor.moveToNext()) {
			APN apn = new APN();
			apn.id = cursor.getString(cursor.getColumnIndex(ID));
			apn.apn = cursor.getString(cursor.getColumnIndex(APN));
			apn.type = cursor.getString(cursor.getColumnIndex(TYPE));
			result.add(apn);
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * Each name is followed by two spaces, for example "cmnet  cmwap  "; an empty list gives "".
	 */
	public String getEnableApnString() {
		List<APN> result = getEnableAPNList();
		String returnS = "";
		for (APN apn : result) {
			returnS += apn.apn;
			returnS += "  ";
		}
		return returnS;
	}

	public boolean addCMWAPapn() {

		return false;
	}

	public boolean addCMNETapn() {

		return true;
	}

	/**
	 * 切换到cmwap接入点
	 */
	public boolean switchToCMWAP() {
		boolean result = false;
		long id = getCM_apnID("cmwap");
		if (id != -1) {
			restorePreferredApn(id);
			result = true;
		}
		return result;
	}

	/**
	 * 切换到cmnet接入点
	 */
	public boolean switchToCMNET() {
		boolean result = false;

		String projection[] = { ID + "," + APN + "," + TYPE };
		// Picks the first current row whose apn is not cmnet and renames it cmnet; the lookup
		// below runs after the rename so it can find that row, so a row with id 5 named cmwap
		// becomes cmnet and is made preferred.
		String selection = "not lower(apn) like 'cmnet'" + " and current is not null";

		Cursor cursor = contentResolver.query(CONTENT_URI, projection, selection, null, null);

		if (cursor.moveToFirst()) {
			String id = cursor.getString(cursor.getColumnIndex(ID));
			String apn = cursor.getString(cursor.getColumnIndex(APN));
			if (!apn.toLowerCase().equals("cmnet")) {
				ContentValues values = new ContentValues();
				values.put(ID, id);
				values.put(APN, "cmnet");
				contentResolver.update(CONTENT_URI, values, ID + "=?", new String[] { id });
			}

		}
		if (cursor != null)
			cursor.close();

		long apnid = getCM_apnID("cmnet");
		if (apnid != -1) {
			restorePreferredApn(apnid);
			result = true;
		}

		return result;
	}

	/**
	 * 按接入点名称取apn id，未找到返回-1
	 */
	long getCM_apnID(String what) {
		// Returns the first match in query order, parsing the stored string id with
		// Long.parseLong.
		List<APN> apnList = getEnableAPNList();
		for (APN a : apnList) {
			if (matchAPN(a.apn).equals(what))
				return Long.parseLong(a.id);
		}

		return -1;
	}

	/**
	 * 取保存的首选apnId，当前已有首选接入点时返回-1
	 */
	long getPreferredApnId(Context context) {
		// The "preferred_apn_id" value saved in default shared preferences is returned only when
		// the preferapn query has no row; for example, no row and a saved 12 give 12, while any
		// row gives -1.
		Cursor cursor = contentResolver.query(PREFERRED_APN_URI, new String[] { ID }, null, null, null);
		cursor.moveToFirst();
		long apnId = -1;
		if (!cursor.isAfterLast()) {
			apnId = cursor.getLong(0);
		}

		long preApnId = PreferenceManager.getDefaultSharedPreferences(context).getLong("preferred_apn_id", -1);

		if (apnId != -1) {
			preApnId = -1;
		}
		return preApnId;
	}

	/**
	 * 重置apn
	 */
	void restorePreferredApn(long preApnId) {
		// The preferred key is first written as null; the same ContentValues then gets the id,
		// which replaces the null, and a second update writes it.
		ContentValues values = new ContentValues();
		values.putNull(PREFER_APN_ID_KEY);
		contentResolver.update(PREFERRED_APN_URI, values, null, null);

		values.put(PREFER_APN_ID_KEY, preApnId);
		contentResolver.update(PREFERRED_APN_URI, values, null, null);
	}

	/**
	 * 根据当前名称进行模糊匹配
	 */
	private String matchAPN(String apnName) {

		String result = "";

		if ("".equals(apnName) || apnName == null)
			return result;

		// Matching uses prefixes of the lowercased name, checked in this order; for example,
		// "CMWAP-GPRS" gives "cmwap" and an unknown name gives "".
		String str = apnName.toLowerCase();

		if (str.startsWith("cmnet") || str.startsWith("CMNET"))
			result = "cmnet";

		else if (str.startsWith("cmwap") || str.startsWith("CMWAP"))
			result = "cmwap";

		else if (str.startsWith("3gwap") || str.startsWith("3GWAP"))
			result = "3gwap";

		else if (str.startsWith("3gnet") || str.startsWith("3GNET"))
			result = "3gnet";

		else if (str.startsWith("uninet") || str.startsWith("UNINET"))
			result = "uninet";

		else if (str.startsWith("uniwap") || str.startsWith("UNIWAP"))
			result = "uniwap";

		else if (str.startsWith("default") || str.startsWith("DEFAULT"))
			result = "default";
		return result;
	}

	/**
	 * A null input yields just the suffix, and "cm" becomes "cmapn".
	 */
	static String addSuffix(final String str) {
		return str == null ? SUFFIX : str + SUFFIX;
	}

	/**
	 * Strips one trailing "apn" if present; str must not be null.
	 */
	static String removeSuffix(final String str) {
		return str.endsWith(SUFFIX) ? str.substring(0, str.length() - SUFFIX.length()) : str;
	}

	private static final String SUFFIX = "apn";

}
