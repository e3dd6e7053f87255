/*
 * Wraps one private SharedPreferences file and defines the key names the app stores in it. A
 * single editor is created in the constructor and reused, and every put commits at once, so each
 * write is persisted synchronously before the call returns. Arbitrary objects are stored as a
 * Base64 string of their Java serialization and read back with getObject.
 */
package com.ixbenia.miguring.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbenia.miguring.util.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class LMSharedPreferences {
	/**
	 * Name of the preferences file, opened with MODE_PRIVATE.
	 */
	public static final String FINGERMUSIC_PREFERENCES = "migu_setting";
	
	private SharedPreferences sp;
	/**
	 * Obtained once from sp; each put method commits through it, so edits are not left pending
	 * between calls.
	 */
	private SharedPreferences.Editor editor;
	public static final String LOADING_IMG_URL = "loading_img_url";
	public static final String LOADING_IMG_NAME = "loading_img_name";
	public static final String IS_FIRST_USER_LOGIN = "is_first_user_login";
	
	public final static String IS_FIRST_IN = "isFirstIn";
	
	public final static String SHOW_DIY_RED = "show_diy_red";
	public final static String NEED_TO_GET_SCENTONES = "need_to_get_scentones";
	public final static String HOT_WORDS = "HotWords";
	public final static String SEARCH_HISTORY = "SearchHistory";
	public final static String SINA_WEIBO_EXPIRES_TIME = "SinaWeiboExpiresTime";
	public final static String SINA_WEIBO_TOKEN = "com_weibo_sdk_android";
	public static final String MAC_ADDRESS = "MAC_ADDRESS";
	public static final String CONTACTS_DB = "CONTACTS_DB";
	public static final String IS_CRBY_FRIEND = "is_crby_friend";
	public static final String FILTER_CMCC = "filterCmcc";
		
	public static final String IS_SHOW_MIGU_MUSIC = "is_show_migu_music";
	public static final String IS_SHOW_MIGU_AICHANG = "is_show_migu_aichang";
	public static final String VISIBLE_DIY_TIP = "isvisblediytip";
	public static final String VISIBLE_EDIT_TIP = "is_visble_edit_tip";
	
	public final static String HOT_WORDS_VERSION = "HotWordsVersion";

	public final static String SAVE_PASSWD = "savePasswd";
	public final static String AUTO_LOGIN = "autoLogin";
	public final static String USER_PROFILE_PICTURE_URL = "userProfilePictureUrl";
	public final static String USER_NAME = "userName";
	public final static String PASSWD = "passwd";
	public final static String KEY_PASSWD = "keyPasswd";
	public final static String KEY_SHOW_FLOAT_VIEW = "showFloatView";

	public final static String NOT_SHOW_UPDATE = "notShowUpdate";

	public final static String APPWIDGET_FLOATVIEW_SHOW = "appwidget_floatview_show";
	public final static String BUBBLE_LOCATION_X = "bubble_location_x";
	public final static String BUBBLE_LOCATION_Y = "bubble_location_y";
	public final static String APPWIDGET_SERVICE_ISALIVE = "appwidget_service_isalive";
	public final static String APPWIDGET_STATE = "appwidget_state";

	public final static String SETTING_OPEN_BUBBLE_FLOATVIEW = "bubble_floatview_show";
	public final static String SETTING_OPEN_CALL_HELPER = "phone_helper_show";
	public final static String SETTING_TOPIC_NOTIFICATION = "SPECIAL_HEARTBEAT_IS_RUN";
	public final static String SETTING_OPEN_LAUNCH_MUSIC = "Launch_music_show";
	public final static String SETTING_FRIEND_BELL_NOTIFICATION= "FRIEND_BELL_HEARTBEAT_IS_RUN";
	public final static String RINGFREE_DIALOG_SHOW="ringfree_dialog_show";
	public final static String IS_FIRST_OPEN="isfirstopen";

	public LMSharedPreferences(Context context) {
		sp = context.getSharedPreferences(FINGERMUSIC_PREFERENCES, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	/**
	 * Stores and commits any boolean key.
	 */
	public void saveBooleanSettings(String key, boolean bool) {
		key.equals(SETTING_OPEN_BUBBLE_FLOATVIEW);
		editor.putBoolean(key, bool);
		editor.commit();
	}

	public boolean getBooleanSettings(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
	
	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	public void putLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Returns null when the key is missing.
	 */
	public String getString(String key) {
		return sp.getString(key, null);
	}
	
	public long getLong(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}
	
	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int getInt(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}
		
	/**
	 * Decodes the stored Base64 text and deserializes it; only strings written by saveObject
	 * decode back into objects. Any stream or class-loading error is caught, and the method
	 * returns null.
	 */
	public Object getObject(String key) {
		String hisBase64 = sp.getString(key, "");
		byte[] base64Bytes = Base64Codec.decode(hisBase64);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois;
		Object obj = null;
		try {
			// The ObjectInputStream constructor reads the stream header, so a value that is not
			// serialized data fails here, before readObject.
			ois = new ObjectInputStream(bais);
			obj = ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Serializes the object into memory, Base64-encodes the bytes and commits them as a string
	 * under the key. An object that cannot be serialized raises an IOException, which is printed,
	 * and the bytes written so far are still stored.
	 */
	public void saveObject(String key, Object his) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(his);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Base64 output is ASCII, so building the String with the default charset keeps it intact.
		String hisBase64 = new String(Base64Codec.encode(baos.toByteArray()));
		editor.putString(key, hisBase64);
		editor.commit();
	}

}
