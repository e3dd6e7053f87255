/*
 * Static helpers for a ringtone app. They classify the current network, read and change system and
 * per-contact ringtones through the media store and contacts providers, and build file paths under
 * the external storage root. They also draw a list row's play or stop state from the shared player
 * fields in Constants, store UserModel and CoverModel as Base64 text of serialized copies, and
 * hand download and upload work to app services through intents. The class keeps no per-instance
 * state; its only shared state of its own is the lazily built bubble map, and every other shared
 * value lives in static fields of Constants, UserProfile, MiguRingApplication, MainTabActivity and
 * MoreInfoMainActivity. Most lookups return null, false, an empty string or -1 when a provider has
 * no matching row, rather than throwing.
 */
package com.ixbenia.miguring.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.ui.MiguUI;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.MainTabActivity;
import com.ixbenia.miguring.activity.MoreInfoMainActivity;
import com.ixbenia.miguring.contentProvider.MiguRingContentProvider;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.layoutholder.AlertToneHolder;
import com.ixbenia.miguring.layoutholder.DIYActivityRingToneItemHolder;
import com.ixbenia.miguring.layoutholder.DIYRingToneItemHolder;
import com.ixbenia.miguring.layoutholder.DiyMusicListItemHolder;
import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.layoutholder.UserCrbtToneItemHolder;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.CallLogRecord;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.CoverModel;
import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.model.RingInterface;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.widget.MiguDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MiguRingUtils {

    /**
     * Lazily filled map from a scene tone id to two drawable ids: index 0 is the large bubble
     * image and index 1 is the small widget image. initBubblePackageMap builds it, and
     * isInDefaultBubbleDrawable and getAppwidgetDrawable both build it on first use before reading
     * it.
     */
    static Map<String, int[]> bubblePackageMap;
    private static MiguDialog PhoneBindDialog = null;

    /**
     * Name of the app-private file, opened with openFileInput and openFileOutput, that holds the
     * Base64 text of the serialized CoverModel; readCoverModel and saveCoverModel must agree on
     * it.
     */
    private static final String COVER_FILE_NAME = "cover";

    /**
     * Tone ids that have built-in bubble artwork. initBubblePackageMap keys its eight entries by
     * these values. Any other id gets no built-in image and falls back to a file in the image
     * folder.
     */
    private static final String SCENCE_TONE_ID_CHUCHAI = "600907000000979459";
    private static final String SCENCE_TONE_ID_KAICHE = "600907000000979467";
    private static final String SCENCE_TONE_ID_KAIHUI = "600907000000979471";
    private static final String SCENCE_TONE_ID_HENMANG = "600907000000979463";
    private static final String SCENCE_TONE_ID_XIUJIA = "600907000000979479";
    private static final String SCENCE_TONE_ID_SHANGKE = "600907000000979443";
    private static final String SCENCE_TONE_ID_KANDIANYING = "600907000000979439";
    private static final String SCENCE_TONE_ID_FEIJI = "600907000000979419";

    /**
     * Return codes of checkNetworkType. NETWORK_TYPE_OTHER_NET is returned for Wi-Fi, for no
     * usable active network and for any exception, so callers cannot tell those cases apart. 4
     * covers the three WAP names below, and 5 covers the preferred-APN user check.
     */
    public static final int NETWORK_TYPE_DISABLED = 0;
    public static final int NETWORK_TYPE_CMCU_WAP = 4;
    public static final int NETWORK_TYPE_CT_WAP = 5;
    public static final int NETWORK_TYPE_OTHER_NET = 6;

    /**
     * Lowercase names compared with the active network's extra info, and for "ctwap" with the
     * preferred APN's user column. The extra info is lowercased before each comparison, so stored
     * names must stay lowercase.
     */
    public static final String NETWORK_NAME_CMNET = "cmnet";
    public static final String NETWORK_NAME_CMWAP = "cmwap";
    public static final String NETWORK_NAME_CTWAP = "ctwap";
    public static final String NETWORK_NAME_UNIWAP = "uniwap";
    public static final String NETWORK_NAME_WIFI = "wifi";
    public static final String NETWORK_NAME_WAP_3G = "3gwap";

    /**
     * shareType values for getShareUrlAddress. In a chart share any other value selects the fourth
     * plat value. Only SHARE_TYPE_WEIXIN adds the trailing refer parameter.
     */
    public static final int SHARE_TYPE_WEIXIN = 1;
    public static final int SHARE_TYPE_SINA_WEIBO = 2;
    public static final int SHARE_TYPE_OTHER = 3;

    /**
     * XML文件特殊字符转义处理
     *
     * <pre>
     * 		&lt;	&amp;lt;	小于
     * 		&gt;	&amp;gt;	大于
     * 		&amp;	&amp;amp;	和号
     * 		'	&amp;apos;	省略号
     * 		"	&amp;quot;	引号
     * </pre>
     */
    public static String escapeXML(String source) {
        // "&" must be replaced first. Otherwise the ampersands of the entities added afterwards
        // would be escaped again into "&amp;lt;" and similar. A null source throws.
        return source.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    /**
     * Checks every network that getAllNetworkInfo reports, not only the active one, and returns
     * true on the first one in state CONNECTED. A null context, a missing service or a null array
     * all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context == null) {
            return isAvailable;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return isAvailable;
        }
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info == null) {
            return isAvailable;
        }

        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return isAvailable;
    }

    /**
     * Gives "wifi" when the active network is Wi-Fi, and otherwise the active network's extra info
     * (the APN name on mobile) lowercased with Locale.US, so "CMNET" becomes "cmnet". With no
     * active network it gives null. Any exception, including a null extra info on a mobile
     * network, is swallowed and also gives null.
     */
    public static String getConnectTypeName(Context context) {
        String typeName = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null != info) {
                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                    typeName = "wifi";
                } else {
                    typeName = info.getExtraInfo().toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return typeName;
    }

    /**
     * @Description: 判断当前是否为cmwap网络连接
     */
    public static boolean isConnectCmwap(Context context) {
        // True only when getConnectTypeName returns exactly "cmwap". Wi-Fi, any other APN name and
        // a null result all give false.
        boolean isCmwap = false;
        String cmwapString = getConnectTypeName(context);
        if (MiguRingUtils.NETWORK_NAME_CMWAP.equals(cmwapString)) {
            isCmwap = true;
        }

        return isCmwap;
    }

    /**
     * 返回网络类型：01: 未知； 02: 2G； 03： 3G； 04：4G；
     */
    public static String getNetWorkType(Context context) {
        // The codes are two-character strings, not ints. "01" is returned both for a null context
        // and for every radio type not listed in the switch.
        String s = "01";
        if (context == null) {
            return s;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Groups TelephonyManager radio types as follows: 1xRTT, EDGE, GPRS and CDMA give "02";
        // EVDO 0, A and B, HSDPA, HSPA, HSUPA and UMTS give "03"; LTE gives "04". Types not named
        // here, such as HSPAP or EHRPD, fall to the default "01".
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                s = "02";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                s = "03";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                s = "04";
                break;
            default:
                s = "01";
                break;
        }

        return s;
    }

    public static String getNetWorkID(Context context) {
        // Maps the getConnectTypeName result onto a second code set: "wifi" gives "04", "cmwap"
        // gives "02", "cmnet" gives "03", and any other name or null gives "01". The same "04"
        // means LTE in getNetWorkType, so results of the two methods must not be compared with
        // each other.
        String s = "01";
        if (context == null) {
            return s;
        }

        String netWorkID = getConnectTypeName(context);
        if (netWorkID == null) {
            return s;
        } else if (netWorkID.equals("wifi")) {
            s = "04";
        } else if (netWorkID.equals("cmwap")) {
            s = "02";
        } else if (netWorkID.equals("cmnet")) {
            s = "03";
        } else {
            s = "01";
        }

        return s;
    }

    /**
     * Starts from true, so null, an empty string and every code other than the two rejected ones
     * count as a match. For example "46001" gives false, while an unlisted code such as "46011"
     * gives true.
     */
    public static boolean checkSimOperatorIsCmcc(String simOperator) {
        boolean isCmcc = true;
        if ("46000".equals(simOperator) || "46002".equals(simOperator) || "46007".equals(simOperator)) {
            isCmcc = true;
        } else if ("46001".equals(simOperator)) {
            isCmcc = false;
        } else if ("46003".equals(simOperator)) {
            isCmcc = false;
        }
        return isCmcc;
    }

    /**
     * 返回手机当前网络类型 如果是wifi返回类型为 6
     *
     * @param context
     * @return
     */
    public static int checkNetworkType(Context context) {
        // The catch swallows every exception, including a null context or a SecurityException from
        // the APN query, so any failure ends at the final return of NETWORK_TYPE_OTHER_NET.
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo mobNetInfoActivity = connectivityManager
                    .getActiveNetworkInfo();
            if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
                return NETWORK_TYPE_OTHER_NET;
            }

            int netType = mobNetInfoActivity.getType();
            if (ConnectivityManager.TYPE_WIFI == netType) {
                return NETWORK_TYPE_OTHER_NET;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                // Reads the preferred APN row from the telephony provider and uses only its "user"
                // column. A value starting with "ctwap" returns NETWORK_TYPE_CT_WAP before the
                // extra-info check runs.
                final Uri PREFERRED_APN_URI = Uri
                        .parse("content://telephony/carriers/preferapn");
                Cursor c = context.getContentResolver().query(
                        PREFERRED_APN_URI, null, null, null, null);
                if (c != null) {
                    // The result of moveToFirst is not checked. An empty cursor therefore makes
                    // getString throw, and the outer catch turns that into NETWORK_TYPE_OTHER_NET.
                    c.moveToFirst();
                    String user = c.getString(c.getColumnIndex("user"));
                    if (!isEmpty(user)) {
                        if (user.startsWith(NETWORK_NAME_CTWAP)) {
                            return NETWORK_TYPE_CT_WAP;
                        }
                    }
                    c.close();
                }

                // The extra info is lowercased before the comparison, so "CMWAP", "3GWAP" and
                // "UNIWAP" all give NETWORK_TYPE_CMCU_WAP. A mobile network named otherwise, such
                // as "cmnet", falls through to NETWORK_TYPE_OTHER_NET.
                String netMode = mobNetInfoActivity.getExtraInfo();
                if (netMode != null) {
                    netMode = netMode.toLowerCase();
                    if (NETWORK_NAME_CMWAP.equals(netMode)
                            || NETWORK_NAME_WAP_3G.equals(netMode)
                            || NETWORK_NAME_UNIWAP.equals(netMode)) {
                        return NETWORK_TYPE_CMCU_WAP;
                    }
                }
            }
        } catch (Exception e) {
        }
        return NETWORK_TYPE_OTHER_NET;
    }

    /**
     * 修改联系人铃声
     *
     * @param contactIds 设置的联系人id字符串，如'123','23'
     * @param toneUri    歌曲在内置表Media中的uri，为null时清除联系人铃声
     * @return
     */
    public static boolean changeContactUserRingtoneByIds(Context context,
                                                         String contactIds, Uri toneUri) {
        // An empty contactIds returns false without touching any provider. Otherwise the result is
        // true only when the contacts update changed at least one row.
        boolean isSucc = false;
        if (isEmpty(contactIds) == false) {
            ContentResolver resolver = context.getContentResolver();
            // Flags the tone's own media row as a ringtone before any contact is pointed at it, so
            // the media store lists the tone among ringtones. The return value of this update is
            // ignored.
            if (toneUri != null) {
                ContentValues cv = new ContentValues();
                cv.put("is_ringtone", true);
                resolver.update(toneUri, cv, null, null);
            }
            // contactIds goes into the IN clause verbatim, so it must already be a comma-separated
            // list of numeric or quoted ids. For example "'12','34'" becomes "_id IN ('12','34')".
            StringBuffer whereSb = new StringBuffer("_id IN (")
                    .append(contactIds).append(")");
            ContentValues values = new ContentValues();

            if (toneUri != null) {
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, toneUri.toString());
            } else {
                // With a null toneUri, CUSTOM_RINGTONE is set to the four-character text "null",
                // not to a SQL NULL.
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, "null");
            }

            if (resolver.update(ContactsContract.Contacts.CONTENT_URI, values,
                    whereSb.toString(), null) > 0) {
                isSucc = true;
            } else {
                isSucc = false;
            }
        }
        return isSucc;
    }

    /**
     * 获取指定人自定义铃声
     */
    public static AlertToneModel getContactRingTone(Context context, ContactModel contact) {
        // Finds the custom ringtone on the phone data row whose raw contact id and contact id both
        // match the model, then resolves that URI to media metadata. It returns null for null
        // input, for a contact without a custom ringtone, and for a URI that
        // RingtoneManager.isDefault recognizes.
        AlertToneModel model = null;
        if ((null == contact) || (null == context)) {
            return model;
        }

        // 查询自定义铃声
        String sel = ContactsContract.CommonDataKinds.Phone.MIMETYPE
                + "=? "
                + " AND " + ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
                + "=?"
                + " AND " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + "=?";
        final String[] args = {
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                contact.getRawContactsId(),
                contact.getContactId(),
        };
        String customRingtone = null;
        Cursor customCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE
                },
                sel,
                args,
                null);
        if (customCursor != null) {
            if (customCursor.moveToFirst()) {
                customRingtone = customCursor.getString(0);
            }
            customCursor.close();
        }

        if (MiguRingUtils.isEmpty(customRingtone)) {
            return model;
        }

        Uri uri = Uri.parse(customRingtone);
        if (RingtoneManager.isDefault(uri)) {
            return model;
        }

        boolean isFileScheme = false;
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getScheme().equals(
                uri.getScheme())) {
            isFileScheme = true;
        }
        final String[] jections = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        final String selections = MediaStore.Audio.Media.DATA + "=?";
        String[] newArgs = {
                uri.getPath()
        };
        Cursor cursor = null;
        if (isFileScheme) {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI, jections,
                    selections, newArgs, null);

            // An empty internal result is closed and set to null so that the external audio table
            // is tried next. If the external cursor is empty too, no model is built and null is
            // returned.
            if (cursor != null && cursor.getCount() == 0) {
                cursor.close();
                cursor = null;
            }
            if (cursor == null) { // 内部没找到，取的外部路径
                cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, jections,
                        selections, newArgs, null);
            }

        } else {
            // content:// 从自带铃声获取
            cursor = context.getContentResolver().query(uri, jections, null, null,
                    null);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID));
                String fileName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String musicName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                String filePath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                int duration = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION));

                // When the media store has no title for the file, the app's own provider is asked
                // for a row with the same FILE_PATH. If one exists, its id, file name, tone name,
                // path and duration replace every value read from the media store.
                if (isEmpty(musicName)) {
                    final String[] jectionsMigu = {
                            "MEDIA_ID",
                            "FILE_NAME",
                            "TONE_NAME",
                            "FILE_PATH",
                            "DURATION",
                            "SORT_PINYIN"
                    };
                    final String selectionsMigu = "FILE_PATH=?";
                    final String[] newArgsMigu = {
                            filePath
                    };
                    Cursor cursorMigu = context.getContentResolver().query(
                            MiguRingContentProvider.CONTENT_URI_MEDIA, jectionsMigu,
                            selectionsMigu, newArgsMigu, null);
                    if (cursorMigu != null) {
                        if (cursorMigu.moveToFirst()) {
                            id = cursorMigu
                                    .getString(cursorMigu
                                            .getColumnIndex("MEDIA_ID"));
                            fileName = cursorMigu
                                    .getString(cursorMigu
                                            .getColumnIndex("FILE_NAME"));
                            musicName = cursorMigu
                                    .getString(cursorMigu
                                            .getColumnIndex("TONE_NAME"));
                            filePath = cursorMigu
                                    .getString(cursorMigu
                                            .getColumnIndex("FILE_PATH"));
                            duration = cursorMigu
                                    .getInt(cursorMigu
                                            .getColumnIndex("DURATION"));
                        }
                        cursorMigu.close();
                    }
                }
                model = new AlertToneModel();
                model.setId(id);
                model.setMusicName(musicName);
                model.setFileName(fileName);
                model.setFilePath(filePath);
                model.setDuration(duration);

            }
            cursor.close();
        }
        return model;
    }

    /**
     * 获取手机内置音乐文件
     */
    public static Cursor getInternalMusic(Context context, long minDuration, long maxDuration) {
        // Returns the open cursor, which the caller must close. Rows come only from the internal
        // audio table and are sorted by TITLE_KEY; a null provider result is passed through as
        // null.
        final String[] proJections = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.IS_MUSIC
        };
        StringBuffer selections = new StringBuffer();
        selections.append(MediaStore.Audio.Media.DURATION);
        // Builds the duration filter in milliseconds. For example minDuration 5000 and maxDuration
        // 40000 give "duration>5000 AND duration<=40000". A non-positive minimum becomes ">0". The
        // upper bound is left out when maxDuration is not positive or not greater than
        // minDuration.
        long minDurationT = 0;
        if (minDuration > 0) {
            minDurationT = minDuration;
        }
        selections.append(">").append(minDurationT);

        if (maxDuration > 0 && maxDuration > minDuration) {
            selections.append(" ").append("AND").append(" ")
                    .append(MediaStore.Audio.Media.DURATION)
                    .append("<=").append(maxDuration);
        }

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                proJections,
                selections.toString(), null,
                MediaStore.Audio.Media.TITLE_KEY);

        return cursor;

    }

    /**
     * @param ring_type RingtoneManager.TYPE_ALARM,RingtoneManager.TYPE_RINGTONE,RingtoneManager
     *                  .TYPE_NOTIFICATION
     */
    public static boolean setDefaulstRingtone(Context context, Uri toneUri, int ring_type) {
        // ring_type is a bit mask: bit 1 is ringtone, bit 2 is notification and bit 4 is alarm,
        // the same values as RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. So
        // 3 selects ringtone and notification. Each set bit fills its slot in types and adds the
        // matching IS_ flag to cv.
        boolean isSucc = false;
        int types[] = new int[3];
        ContentValues cv = new ContentValues();
        if (((ring_type) & (1)) == 1) {
            types[0] = RingtoneManager.TYPE_RINGTONE;
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        if (((ring_type) & (2)) == 2) {
            types[1] = RingtoneManager.TYPE_NOTIFICATION;
            cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        if (((ring_type) & (4)) == 4) {
            types[2] = RingtoneManager.TYPE_ALARM;
            cv.put(MediaStore.Audio.Media.IS_ALARM, true);
        }
        // With a null URI, each selected default is cleared through RingtoneManager. Any Throwable
        // there, for example a SecurityException when system settings cannot be written, returns
        // false immediately and may leave earlier slots already cleared.
        if (toneUri == null) {
            for (int i = 0; i < 3; i++) {
                if (types[i] != 0) {
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(context,
                                ring_type, null);
                    } catch (Throwable e) {
                        return isSucc;
                    }
                }
            }
            isSucc = true;
        } else if (context.getContentResolver().update(toneUri, cv, null, null) > 0) {
            if (types[0] != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, types[0],
                        toneUri);
            }
            if (types[1] != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, types[1],
                        toneUri);
            }
            if (types[2] != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, types[2],
                        toneUri);
                // Selecting the alarm also passes the URI to AlarmRingUtils.setAlarm, after the
                // system alarm default has been updated.
                AlarmRingUtils.setAlarm(context, toneUri);
            }
            isSucc = true;
        }
        return isSucc;
    }

    // 获得数据库 默认铃声音乐
    public static AlertToneModel getDefaultRingTone(Context context, int ringType) {
        // Resolves the current system default for ringType into an AlertToneModel holding id,
        // names, path, duration and an internal-table flag. It returns null when no default is set
        // or the default cannot be resolved. For TYPE_RINGTONE only, it also returns null when the
        // stored URI is itself a RingtoneManager default URI.
        AlertToneModel model = null;
        Uri defaultRingtoneUri = null;
        // A Throwable while reading the setting is swallowed. The URI then stays null, and the
        // method returns null.
        try {
            defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, ringType);

        } catch (Throwable e) {
        }
        Boolean isDefault = false;
        if ((RingtoneManager.TYPE_RINGTONE == ringType)) {
            if (defaultRingtoneUri != null) {
                isDefault = RingtoneManager.isDefault(defaultRingtoneUri);
            }
        }
        if (defaultRingtoneUri != null) {
            if (!isDefault) {
                boolean isSystemRingtone = false;
                boolean isFilePath = false;
                // Classifies the URI by string prefix. A URI under the internal audio table marks
                // the model as a system ringtone, and one under the external table does not. Any
                // other URI is treated as a file path and matched by DATA, first in the external
                // table and then in the internal one.
                if (defaultRingtoneUri.toString().startsWith(
                        MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
                    isSystemRingtone = true;
                } else if (defaultRingtoneUri.toString().startsWith(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                    isSystemRingtone = false;
                } else {
                    isFilePath = true;
                }

                final String[] proJections = {MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION};
                Cursor cursor = null;
                if (isFilePath) {
                    final String[] args = {defaultRingtoneUri.getPath()};
                    cursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proJections,
                            MediaStore.Audio.Media.DATA + "=?", args, null);
                    if (cursor != null && cursor.getCount() == 0) {
                        cursor.close();
                        cursor = null;
                    }
                    if (cursor == null) {
                        try {
                            cursor = context.getContentResolver().query(
                                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                                    proJections,
                                    MediaStore.Audio.Media.DATA + "=?", args, null);

                        } catch (Throwable e) {
                        }
                    }
                } else if (!isEmpty(defaultRingtoneUri.toString())) {
                    try {
                        cursor = context.getContentResolver().query(defaultRingtoneUri,
                                proJections, null, null, null);
                    } catch (Throwable e) {
                    }
                }
                if (cursor != null) {
                    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                        String id = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                        String fileName = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        String musicName = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String filePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        int duration = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));

                        model = new AlertToneModel();
                        model.setId(id);
                        model.setMusicName(musicName);
                        model.setFileName(fileName);
                        model.setFilePath(filePath);
                        model.setSystemRingtone(isSystemRingtone);
                        model.setDuration(duration);
                    }

                    cursor.close();
                }
            }
        }

        return model;
    }

    /**
     * 检查铃声是否存在于内置表中
     *
     * @param filePath 铃声路径
     * @return uri 内置表路径+id, null表示不存在
     */
    public static Uri checkToneInMediaDb(Context context, String filePath) {
        // getContentUriForPath picks the internal or external audio table from the path. Only rows
        // with exactly that DATA value and a positive duration count. Because of the sort, the
        // lowest _ID wins when there are duplicates, giving a result like the table URI followed
        // by "/42"; with no row the result is null.
        Uri uri = null;
        Uri pathUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        final String[] proJections = {MediaStore.Audio.Media._ID};
        final String selections = MediaStore.Audio.Media.DATA + "=? AND "
                + MediaStore.Audio.Media.DURATION + ">0";
        Cursor cursor = context.getContentResolver().query(pathUri, proJections, selections,
                new String[]{filePath}, MediaStore.Audio.Media._ID);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                uri = ContentUris.withAppendedId(pathUri, id);
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * 删除内置表铃声数据
     *
     * @param filePath 用于判断uri类型
     * @param toneId   歌曲在内置表中的id，非唯一标识
     * @param uri      如果传入该值，就不需要在内置表中根据filePath和toneId查询铃声id
     * @return
     */
    public static boolean deleteRingToneFromDb(Context context, String filePath, String toneId, Uri uri) {
        // Uses uri as given when present. Otherwise it builds the table URI for filePath plus
        // toneId, and a non-numeric toneId makes Long.valueOf throw NumberFormatException. The
        // result is true only when the provider deleted at least one row.
        boolean isSucc = false;
        Uri toneUri;
        if (uri != null) {
            toneUri = uri;
        } else {
            Uri pathUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
            toneUri = ContentUris.withAppendedId(pathUri, Long.valueOf(toneId));
        }

        if (context.getContentResolver().delete(toneUri, null, null) > 0) {
            isSucc = true;
        } else {
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * 从本地图片缓存中加载Drawable
     *
     * @return Drawable
     */
    public static Drawable loadDrawableFromLocal(Context context,
                                                 float density, String url) {
        // Cache files are named by Utils.md5 of the URL bytes inside getImagePath(). A decode that
        // runs out of memory is retried once with inSampleSize 2, which halves the width and
        // height. An empty URL, a missing file or an undecodable image gives null.
        Drawable drawable = null;
        if (!isEmpty(url)) {
            Bitmap bitmap = null;
            File file = new File(getImagePath() + Utils.md5(url.getBytes()));
            if ((file != null) && (file.exists())) {
                try {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                }
            }
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }

        }
        return drawable;
    }

    /**
     * 判断图片是否已缓存在本地
     *
     * @param url 铃声图片url或文件名
     */
    public static boolean isOnLocalForDrawable(String url) {
        // Uses the same md5 file naming as loadDrawableFromLocal. A true result only means the
        // file exists, not that it will decode.
        boolean isLocal = false;
        if (url == null) {
            return isLocal;
        }

        File file = new File(getImagePath() + Utils.md5(url.getBytes()));
        if ((file != null) && file.exists()) {
            isLocal = true;
        }
        return isLocal;
    }

    /**
     * Strings made only of whitespace count as empty, so "  " returns true, just like null.
     */
    public static boolean isEmpty(String string) {
        return ((string == null) || (string.trim().equals("")));
    }

    /**
     * Pads only 0 to 9 to two digits: 7 gives "07", 12 gives "12", and a negative value such as -3
     * stays "-3".
     */
    public static String formatInt(int sourceInt) {
        String targetString = null;
        if ((sourceInt < 10) && (sourceInt > -1)) {
            targetString = "0" + sourceInt;
        } else {
            targetString = String.valueOf(sourceInt);
        }
        return targetString;
    }

    /**
     * Builds the shared prefix set Constants.unCmccPhoneSet once from two string-array resources.
     * Later calls reuse the set, and it is rebuilt whenever it is found null or empty.
     */
    public static boolean isCMCCPhoneNumber(Context context, String phoneNumber) {
        boolean isCMCC = false;
        if ((Constants.unCmccPhoneSet == null)
                || Constants.unCmccPhoneSet.isEmpty()) {
            Constants.unCmccPhoneSet = new HashSet<String>();
            String[] unicomPhoneArray = context.getResources().getStringArray(
                    R.array.china_unicom_phone);
            for (String str : unicomPhoneArray) {
                Constants.unCmccPhoneSet.add(str);
            }

            String[] telecomPhoneArray = context.getResources().getStringArray(
                    R.array.china_telecom_phone);
            for (String str : telecomPhoneArray) {
                Constants.unCmccPhoneSet.add(str);
            }
        }

        // Numbers shorter than 11 characters give false. Longer ones keep only their last 11
        // characters, and the result is true when the first three of those are absent from the
        // prefix set.
        if ((phoneNumber != null) && (phoneNumber.length() >= 11)) {
            // 有些手机号返回+86或0086，只取后11位号码判断
            phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
            String startStringPre = phoneNumber.substring(0, 3);
            if ((Constants.unCmccPhoneSet != null)
                    && (false == Constants.unCmccPhoneSet.contains(startStringPre))) {
                isCMCC = true;
            }
        }

        return isCMCC;
    }

    /**
     * The LIKE pattern "%" plus the number matches stored numbers that end with it, whatever
     * prefix they carry. If nothing matches and the number has at least 11 characters, its first
     * 11 are regrouped as three, four and four digits separated by spaces and searched again. A
     * query that throws counts as no match.
     */
    public static boolean isInAddressBookPhoneNumber(Context context, String phoneNumber) {
        // 在通讯录中查询该手机号
        String whereSection = ContactsContract.CommonDataKinds.Phone.MIMETYPE
                + "='vnd.android.cursor.item/phone_v2' AND "
                + ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
        Cursor phoneCursor = null;
        try {
            phoneCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, whereSection, new String[]{"%" + phoneNumber}, null);
        } catch (Throwable e) {
        }
        int count = 0;
        if (phoneCursor != null) {
            count = phoneCursor.getCount();
            phoneCursor.close();
        }
        if (count > 0) {
            return true;
        } else if (phoneNumber.length() >= 11) {
            // 按"xxx xxxx xxxx"格式再查询一次
            StringBuffer sb = new StringBuffer();
            sb.append(phoneNumber.subSequence(0, 3));
            sb.append(" ");
            sb.append(phoneNumber.subSequence(3, 7));
            sb.append(" ");
            sb.append(phoneNumber.subSequence(7, 11));
            phoneCursor = null;
            try {
                phoneCursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        whereSection,
                        new String[]{"%" + sb.toString()},
                        null);
            } catch (Throwable e) {
            }
            if (phoneCursor != null) {
                count = phoneCursor.getCount();
                phoneCursor.close();
            }
            if (count > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns "miguring/download/" under the external storage root, with a trailing separator so a
     * file name can be appended directly. The directory is not created here; the same holds for
     * the folder helpers below.
     */
    public static String getDownloadPath() {
        StringBuilder stringBuilder = new StringBuilder(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append("miguring");
        stringBuilder.append(File.separator);
        stringBuilder.append("download");
        stringBuilder.append(File.separator);
        return stringBuilder.toString();
    }

    /**
     * The listen folder. deleteListenTempFile removes the data.wav and data.mp3 files inside it.
     */
    public static String getListenPath() {
        StringBuilder stringBuilder = new StringBuilder(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append("miguring");
        stringBuilder.append(File.separator);
        stringBuilder.append("listen");
        stringBuilder.append(File.separator);
        return stringBuilder.toString();
    }

    /**
     * The edit folder, the same path that getEffectMp3Path returns. The edit temp files below are
     * also placed in it.
     */
    public static String getRingDroidSavePath() {
        StringBuilder sb = new StringBuilder(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator);
        sb.append("miguring");
        sb.append(File.separator);
        sb.append("edit");
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * The record folder under miguring, with a trailing separator.
     */
    public static String getRecordPath() {
        StringBuilder sb = new StringBuilder(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator);
        sb.append("miguring");
        sb.append(File.separator);
        sb.append("record");
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * The image cache folder. It holds the md5-named cached images and the "bub_" bubble files
     * read by getAppwidgetDrawable.
     */
    public static String getImagePath() {
        String path = (new StringBuilder(Environment
                .getExternalStorageDirectory().getAbsolutePath())).append(
                File.separator).append("miguring").append(File.separator)
                .append("img").append(File.separator).toString();
        return path;
    }

    /**
     * Fixed path of the converted WAV temp file in the edit folder. deleteConvettedWavFile deletes
     * it.
     */
    public static String getConvetedWavFile() {
        final StringBuilder stringBuilder = new StringBuilder(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append(File.separator).append("miguring")
                .append(File.separator).append("edit").append(File.separator)
                .append("temp.wav");
        return stringBuilder.toString();
    }

    /**
     * mExtension is appended verbatim, so it must include the dot: ".mp3" gives
     * "…/miguring/edit/Ringdroidtemp.mp3".
     */
    public static String getRingdroidTempFile(String mExtension) {
        final StringBuilder stringBuilder = new StringBuilder(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append(File.separator).append("miguring")
                .append(File.separator).append("edit").append(File.separator)
                .append("Ringdroidtemp").append(mExtension);
        return stringBuilder.toString();
    }

    /**
     * Removes both variants that getRingdroidTempFile produces for ".mp3" and ".wav". A missing
     * file is ignored.
     */
    public static void deleteRingdroidTempFile() {
        final File mp3DroidTemp = new File(
                MiguRingUtils.getRingdroidTempFile(".mp3"));
        if (mp3DroidTemp.exists()) {
            mp3DroidTemp.delete();
        }
        final File wavDroidtemp = new File(
                MiguRingUtils.getRingdroidTempFile(".wav"));
        if (wavDroidtemp.exists()) {
            wavDroidtemp.delete();
        }
    }

    /**
     * Ignores empty paths. Every failure, including a delete the file system refuses, is swallowed
     * without notice.
     */
    public static void deleteFileByPath(String filePath) {
        try {
            if (!isEmpty(filePath)) {
                File deleteFile = new File(filePath);

                if ((deleteFile != null) && deleteFile.exists()) {
                    deleteFile.delete();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Fixed path of the effect WAV temp file in the edit folder. deleteEffectWavFile deletes it.
     */
    public static String getEffectWavFile() {
        final StringBuilder stringBuilder = new StringBuilder(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append(File.separator).append("miguring")
                .append(File.separator).append("edit").append(File.separator)
                .append("tempEffect.wav");
        return stringBuilder.toString();
    }

    public static void deleteConvettedWavFile() {
        final File wavLowtemp = new File(MiguRingUtils.getConvetedWavFile());
        if (wavLowtemp.exists()) {
            wavLowtemp.delete();
        }
    }

    public static void deleteEffectWavFile() {
        final File wavLowtemp = new File(MiguRingUtils.getEffectWavFile());
        if (wavLowtemp.exists()) {
            wavLowtemp.delete();
        }
    }

    /**
     * Builds the path with getEffectFileWithExtension, so the extension is added only when
     * fileName does not already end with it.
     */
    public static void deleteUploadTempFile(String fileName, String mExtension) {
        final File UploadTemp = new File(getEffectFileWithExtension(fileName,
                mExtension));
        if (UploadTemp.exists()) {
            UploadTemp.delete();
        }
    }

    public static String getEffectMp3Path() {
        final StringBuilder stringBuilder = new StringBuilder(Environment
                .getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append(File.separator).append("miguring")
                .append(File.separator).append("edit").append(File.separator);

        return stringBuilder.toString();
    }

    public static String getEffectMp3File(String fileName) {
        return getEffectFileWithExtension(fileName, ".mp3");
    }

    /**
     * "song" with ".mp3" gives "<root>/miguring/edit/song.mp3", while "song.mp3" is kept as is.
     * The check is case-sensitive, and a null fileName throws.
     */
    public static String getEffectFileWithExtension(String fileName,
                                                    String extension) {
        final StringBuilder stringBuilder = new StringBuilder(
                getEffectMp3Path());
        stringBuilder.append(fileName)
                .append(fileName.endsWith(extension) ? "" : extension);
        return stringBuilder.toString();
    }

    /**
     * duration is in milliseconds and is truncated to whole seconds. For example 3725000 gives
     * "1:02:05" and 65000 gives "01:05". Hours appear only when non-zero and are not padded.
     */
    public static String getDurationString(int duration) {
        final int totalSeconds = duration / 1000;
        final int seconds = totalSeconds % 60;
        final int minute = (totalSeconds / 60) % 60;
        final int hour = totalSeconds / 60 / 60;
        final StringBuffer stringBuffer = new StringBuffer();
        if (hour > 0) {
            stringBuffer.append(hour).append(":");
        }
        if (minute < 10) {
            stringBuffer.append(0).append(minute);
        } else {
            stringBuffer.append(minute);
        }
        stringBuffer.append(":");
        if (seconds < 10) {
            stringBuffer.append(0).append(seconds);
        } else {
            stringBuffer.append(seconds);
        }

        return stringBuffer.toString();
    }

    /**
     * Synchronized on the class so that two callers cannot interleave the checks and deletes of
     * data.wav and data.mp3 in the listen folder.
     */
    public static synchronized void deleteListenTempFile() {
        final File wavLowtemp = new File((new StringBuilder())
                .append(MiguRingUtils.getListenPath()).append("data.wav")
                .toString());
        if (wavLowtemp.exists()) {
            wavLowtemp.delete();
        }

        final File mp3Hightemp = new File((new StringBuilder())
                .append(MiguRingUtils.getListenPath()).append("data.mp3")
                .toString());
        if (mp3Hightemp.exists()) {
            mp3Hightemp.delete();
        }

    }

    /**
     * Returns whole seconds: the 4-byte header value at offset 40 (data size in the canonical WAV
     * layout) divided by the one at offset 28 (byte rate), both decoded by WavUtils. For example
     * 1,764,000 / 176,400 gives 10. A missing file returns 0.
     */
    public static int getWavDuration(String filePath) {

        RandomAccessFile rdf;
        int m_nSamplePerSec = 1;
        int m_dwDataLen = 0;
        int audiotime = 0;

        try {
            rdf = new RandomAccessFile(filePath, "r");

        } catch (FileNotFoundException e) {
            return audiotime;
        }

        try {
            m_dwDataLen = WavUtils.toInt(WavUtils.read(rdf, 40, 4));
            MiguRingUtils.print("总长" + m_dwDataLen);
        } catch (IOException e) {

            e.printStackTrace();
        }

        try {
            // If reading offset 28 fails, the divisor stays 1 and the raw data length is returned.
            // A failed read at offset 40 leaves 0. A header value of 0 at offset 28 makes the
            // division throw ArithmeticException.
            m_nSamplePerSec = WavUtils.toInt(WavUtils.read(rdf, 28, 4));
            MiguRingUtils.print("每秒" + m_nSamplePerSec);
        } catch (IOException e) {
            e.printStackTrace();
        }

        audiotime = m_dwDataLen / m_nSamplePerSec;

        return audiotime;
    }

    /**
     * Cuts off the query part: "a.mp3?k=1" gives "a.mp3", a string without "?" comes back
     * unchanged, and null gives null. The handleListen overloads use it to compare URLs while
     * ignoring query strings.
     */
    public static String splitString(String str) {
        if (str == null)
            return null;
        else {
            String[] re = str.split("\\?");
            return re[0];
        }
    }

    /**
     * Returns the text before the first uppercase "F": "12F3" gives "12", and a string that starts
     * with "F" gives "".
     */
    public static String splitZYString(String str) {
        if (str == null)
            return null;
        else {
            String[] re = str.split("F");
            return re[0];
        }
    }

    /**
     * 处理按钮播放状态
     */
    public static void handleListen(Context mContext, RingToneItemHolder holder, String litenUrl, String fullUrl, String phoneno, boolean useDiyIcon) {
        // The row counts as playing only when phoneno is empty or equals
        // Constants.windVanePlayPhoneNo, and also its listen URL or full-song URL matches
        // Constants.mCurListenUrl.
        boolean isListen = (isEmpty(phoneno) || phoneno.equals(Constants.windVanePlayPhoneNo));
        boolean isListenCrbt = false;
        boolean isListenFull = false;

        // A URL matches exactly or after splitString on both sides, so "x.mp3?t=1" matches a
        // current "x.mp3?t=2". A null current URL never matches.
        if ((!isEmpty(litenUrl))
                && (litenUrl.equals(Constants.mCurListenUrl) || splitString(litenUrl).equals(splitString(Constants.mCurListenUrl)))) {
            isListenCrbt = true;
        }
        if ((!isEmpty(fullUrl))
                && (fullUrl.equals(Constants.mCurListenUrl) || splitString(fullUrl).equals(splitString(Constants.mCurListenUrl)))) {
            isListenFull = true;
        }

        if (isListen && (isListenCrbt || isListenFull)) {
            // 正在播放状态
            int progress = 0;
            boolean isPlayIcon = true;

            int tag;
            int fullDrawableId;
            // Tag 2 marks a row playing its listen clip and tag 1 one playing its full song. The
            // full-song button starts highlighted only when the full song is the one current.
            if (isListenCrbt) {
                tag = 2;
                fullDrawableId = R.drawable.list_icon_fullsong;
            } else {
                tag = 1;
                fullDrawableId = R.drawable.list_icon_fullsong_click;
            }
            holder.getIvPlayIcon().setTag(tag);

            // The buffer state sets a first result. 0 means buffering, with progress from
            // Constants.bufferProgress and the stop icon. 1 means buffered, with progress 100. 2
            // means failed, showing the play icon and resetting the full-song icon. 3 means
            // buffering started, with 0 and the stop icon. Other values keep the defaults of the
            // play icon and 0.
            switch (Constants.bufferState) {
                case 0: {// 缓冲进度
                    isPlayIcon = false;
                    progress = Constants.bufferProgress;
                    break;
                }
                case 1: {// 缓冲完成
                    progress = 100;
                    isPlayIcon = false;

                    break;
                }
                case 2: { // 缓冲失败
                    progress = 0;
                    isPlayIcon = true;// 重新播放状态
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }

                case 3: {// 开始缓冲
                    progress = 0;
                    isPlayIcon = false;
                    break;
                }
            }

            // The play state then overrides that result. 1 forces the stop icon and progress 100,
            // while 2 (finished) and 3 (error) force the play icon and 0. Any other value leaves
            // the buffer result, so bufferState 0 with progress 40 and playState 0 shows the stop
            // icon at 40.
            switch (Constants.playState) {
                case 1: {// 播放进度
                    isPlayIcon = false;
                    progress = 100;
                    break;
                }
                case 2: {// 播放完成
                    isPlayIcon = true;
                    progress = 0;
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }
                case 3: {// 播放异常
                    isPlayIcon = true;
                    progress = 0;
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }
            }


            // The full-song icon is written in every playing case, so a recycled row never keeps a
            // highlight left by an earlier item.
            holder.getBtnListenFullSong().setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(fullDrawableId), null, null);
            if (isPlayIcon) {
                if (useDiyIcon) {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_play);
                } else {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
                }
            } else {
                if (useDiyIcon) {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_stop);
                } else {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_stop);
                }
            }
            holder.getBackPgsBar().setProgress(progress);
            holder.getLinePgsBar().setProgress(progress);
        } else {
            // 未播放
            holder.getIvPlayIcon().setTag(2);
            // When not playing, both bars are reset. A row without a listen URL gets the disabled
            // play icon. The full-song icon is reset only when fullUrl is non-empty.
            holder.getBackPgsBar().setProgress(0);
            holder.getLinePgsBar().setProgress(0);
            if(isEmpty(litenUrl)){
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_play_disable);
            } else if (useDiyIcon) {
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_play);
            } else {
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
            }
            if (!isEmpty(fullUrl)) {
                holder.getBtnListenFullSong().setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.list_icon_fullsong), null, null);
            }
        }
    }

    /**
     * 处理按钮播放状态
     */
    public static void handleListen(Context mContext, DIYRingToneItemHolder holder, String litenUrl, String fullUrl, String phoneno, boolean useDiyIcon) {
        // Same decision as the RingToneItemHolder overload. This holder has no full-song button,
        // so only the tag, the play icon and the two progress bars change.
        boolean isListen = (isEmpty(phoneno) || phoneno.equals(Constants.windVanePlayPhoneNo));
        boolean isListenCrbt = false;
        boolean isListenFull = false;

        if ((!isEmpty(litenUrl))
                && (litenUrl.equals(Constants.mCurListenUrl) || splitString(litenUrl).equals(splitString(Constants.mCurListenUrl)))) {
            isListenCrbt = true;
        }
        if ((!isEmpty(fullUrl))
                && (fullUrl.equals(Constants.mCurListenUrl) || splitString(fullUrl).equals(splitString(Constants.mCurListenUrl)))) {
            isListenFull = true;
        }

        if (isListen && (isListenCrbt || isListenFull)) {
            // 正在播放状态
            int progress = 0;
            boolean isPlayIcon = true;

            int tag;
            if (isListenCrbt) {
                tag = 2;
            } else {
                tag = 1;
            }
            holder.getIvPlayIcon().setTag(tag);

            switch (Constants.bufferState) {
                case 0: {// 缓冲进度
                    isPlayIcon = false;
                    progress = Constants.bufferProgress;
                    break;
                }
                case 1: {// 缓冲完成
                    progress = 100;
                    isPlayIcon = false;

                    break;
                }
                case 2: { // 缓冲失败
                    progress = 0;
                    isPlayIcon = true;// 重新播放状态
                    break;
                }

                case 3: {// 开始缓冲
                    progress = 0;
                    isPlayIcon = false;
                    break;
                }
            }

            switch (Constants.playState) {
                case 1: {// 播放进度
                    isPlayIcon = false;
                    progress = 100;
                    break;
                }
                case 2: {// 播放完成
                    isPlayIcon = true;
                    progress = 0;
                    break;
                }
                case 3: {// 播放异常
                    isPlayIcon = true;
                    progress = 0;
                    break;
                }
            }

            if (isPlayIcon) {
                if (useDiyIcon) {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_play);
                } else {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
                }
            } else {
                if (useDiyIcon) {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_stop);
                } else {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_stop);
                }
            }
            holder.getBackPgsBar().setProgress(progress);
            holder.getLinePgsBar().setProgress(progress);
        } else {
            // 未播放
            holder.getIvPlayIcon().setTag(2);
            holder.getBackPgsBar().setProgress(0);
            holder.getLinePgsBar().setProgress(0);
            if(isEmpty(litenUrl)){
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_play_disable);
            } else if (useDiyIcon) {
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_play);
            } else {
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
            }
        }
    }

    /**
     * 处理按钮播放状态
     */
    public static void handleListen(Context mContext, DIYActivityRingToneItemHolder holder, String litenUrl, String fullUrl, String phoneno, boolean useDiyIcon) {
        // Same decision and drawing as the RingToneItemHolder overload, case for case, applied to
        // a DIYActivityRingToneItemHolder.
        boolean isListen = (isEmpty(phoneno) || phoneno.equals(Constants.windVanePlayPhoneNo));
        boolean isListenCrbt = false;
        boolean isListenFull = false;

        if ((!isEmpty(litenUrl))
                && (litenUrl.equals(Constants.mCurListenUrl) || splitString(litenUrl).equals(splitString(Constants.mCurListenUrl)))) {
            isListenCrbt = true;
        }
        if ((!isEmpty(fullUrl))
                && (fullUrl.equals(Constants.mCurListenUrl) || splitString(fullUrl).equals(splitString(Constants.mCurListenUrl)))) {
            isListenFull = true;
        }

        if (isListen && (isListenCrbt || isListenFull)) {
            // 正在播放状态
            int progress = 0;
            boolean isPlayIcon = true;

            int tag;
            int fullDrawableId;
            if (isListenCrbt) {
                tag = 2;
                fullDrawableId = R.drawable.list_icon_fullsong;
            } else {
                tag = 1;
                fullDrawableId = R.drawable.list_icon_fullsong_click;
            }
            holder.getIvPlayIcon().setTag(tag);

            switch (Constants.bufferState) {
                case 0: {// 缓冲进度
                    isPlayIcon = false;
                    progress = Constants.bufferProgress;
                    break;
                }
                case 1: {// 缓冲完成
                    progress = 100;
                    isPlayIcon = false;

                    break;
                }
                case 2: { // 缓冲失败
                    progress = 0;
                    isPlayIcon = true;// 重新播放状态
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }

                case 3: {// 开始缓冲
                    progress = 0;
                    isPlayIcon = false;
                    break;
                }
            }

            switch (Constants.playState) {
                case 1: {// 播放进度
                    isPlayIcon = false;
                    progress = 100;
                    break;
                }
                case 2: {// 播放完成
                    isPlayIcon = true;
                    progress = 0;
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }
                case 3: {// 播放异常
                    isPlayIcon = true;
                    progress = 0;
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }
            }


            holder.getBtnListenFullSong().setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(fullDrawableId), null, null);
            if (isPlayIcon) {
                if (useDiyIcon) {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_play);
                } else {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
                }
            } else {

                if (useDiyIcon) {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_stop);
                } else {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_stop);
                }
            }
            holder.getBackPgsBar().setProgress(progress);
            holder.getLinePgsBar().setProgress(progress);
        } else {
            // 未播放
            holder.getIvPlayIcon().setTag(2);
            holder.getBackPgsBar().setProgress(0);
            holder.getLinePgsBar().setProgress(0);
            if(isEmpty(litenUrl)){
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_play_disable);
            } else if (useDiyIcon) {
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_play);
            } else {
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
            }
            if (!isEmpty(fullUrl)) {
                holder.getBtnListenFullSong().setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.list_icon_fullsong), null, null);
            }
        }
    }

    /**
     * 处理按钮播放状态
     */
    public static void handleListen(Context mContext, DiyMusicListItemHolder holder, String litenUrl, String fullUrl, String phoneno, boolean useDiyIcon) {
        // Same decision and drawing as the RingToneItemHolder overload, case for case, applied to
        // a DiyMusicListItemHolder.
        boolean isListen = (isEmpty(phoneno) || phoneno.equals(Constants.windVanePlayPhoneNo));
        boolean isListenCrbt = false;
        boolean isListenFull = false;

        if ((!isEmpty(litenUrl))
                && (litenUrl.equals(Constants.mCurListenUrl) || splitString(litenUrl).equals(splitString(Constants.mCurListenUrl)))) {
            isListenCrbt = true;
        }
        if ((!isEmpty(fullUrl))
                && (fullUrl.equals(Constants.mCurListenUrl) || splitString(fullUrl).equals(splitString(Constants.mCurListenUrl)))) {
            isListenFull = true;
        }

        if (isListen && (isListenCrbt || isListenFull)) {
            // 正在播放状态
            int progress = 0;
            boolean isPlayIcon = true;

            int tag;
            int fullDrawableId;
            if (isListenCrbt) {
                tag = 2;
                fullDrawableId = R.drawable.list_icon_fullsong;
            } else {
                tag = 1;
                fullDrawableId = R.drawable.list_icon_fullsong_click;
            }
            holder.getIvPlayIcon().setTag(tag);

            switch (Constants.bufferState) {
                case 0: {// 缓冲进度
                    isPlayIcon = false;
                    progress = Constants.bufferProgress;
                    break;
                }
                case 1: {// 缓冲完成
                    progress = 100;
                    isPlayIcon = false;
                    break;
                }
                case 2: { // 缓冲失败
                    progress = 0;
                    isPlayIcon = true;// 重新播放状态
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }

                case 3: {// 开始缓冲
                    progress = 0;
                    isPlayIcon = false;
                    break;
                }
            }

            switch (Constants.playState) {
                case 1: {// 播放进度
                    isPlayIcon = false;
                    progress = 100;
                    break;
                }
                case 2: {// 播放完成
                    isPlayIcon = true;
                    progress = 0;
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }
                case 3: {// 播放异常
                    isPlayIcon = true;
                    progress = 0;
                    if (isListenFull) {
                        fullDrawableId = R.drawable.list_icon_fullsong;
                    }
                    break;
                }
            }

            holder.getBtnListenFullSong().setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(fullDrawableId), null, null);
            if (isPlayIcon) {
                if (useDiyIcon) {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_play);
                } else {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
                }
            } else {
                if (useDiyIcon) {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_stop);
                } else {
                    holder.getIvPlayIcon().setImageResource(R.drawable.icon_stop);
                }

            }
            holder.getBackPgsBar().setProgress(progress);
            holder.getLinePgsBar().setProgress(progress);
        } else {
            // 未播放
            holder.getIvPlayIcon().setTag(2);
            holder.getBackPgsBar().setProgress(0);
            holder.getLinePgsBar().setProgress(0);
            if(isEmpty(litenUrl)){
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_play_disable);
            } else if (useDiyIcon) {
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_diy_play);
            } else {
                holder.getIvPlayIcon().setImageResource(R.drawable.icon_play);
            }
            if (!isEmpty(fullUrl)) {
                holder.getBtnListenFullSong().setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.list_icon_fullsong), null, null);
            }
        }
    }

    /**
     * 处理按钮播放状态
     */
    public static void handleListen(AlertToneHolder holder, String ringPath) {
        // Alert-tone rows compare the exact path, with no query stripping, and look only at
        // playState. 1 gives the stop icon and 2 or 3 give the play icon. Any other value leaves
        // whatever icon the view already had, and non-current rows always show the play icon.
        if (!isEmpty(ringPath)
                && (Constants.mCurListenUrl != null)
                && Constants.mCurListenUrl.equals(ringPath)) {
            if (Constants.playState == 1) {
                holder.getImageView().setImageResource(R.drawable.icon_stop);
            } else if (Constants.playState == 2) {
                holder.getImageView().setImageResource(R.drawable.icon_play);
            } else if (Constants.playState == 3) {
                holder.getImageView().setImageResource(R.drawable.icon_play);
            }
        } else {
            holder.getImageView().setImageResource(R.drawable.icon_play);
        }
    }

    /**
     * User tone rows need an exact URL match and have no phone check. The buffer state is applied
     * first and the play state second, and the later step overrides. So bufferState 1 with
     * playState 2 ends with the play icon and both bars at 0.
     */
    public static void handleListenForUserCrbt(UserCrbtToneItemHolder holder, String itemListenUrl, boolean isblueIcon) {
        if ((Constants.mCurListenUrl != null) && Constants.mCurListenUrl.equals(itemListenUrl)) {
            holder.getIvPlayToneIcon().setTag(2);
            if (Constants.bufferState == 3) {
                holder.getRingProgressBar().setProgress(0);
                holder.getUserCrbtSmallBar().setProgress(0);
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_stop);

            } else if (Constants.bufferState == 0) {
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_stop);
                holder.getRingProgressBar().setProgress(Constants.bufferProgress);
                holder.getUserCrbtSmallBar().setProgress(Constants.bufferProgress);
            } else if (Constants.bufferState == 1) {
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_stop);
                holder.getRingProgressBar().setProgress(100);
                holder.getUserCrbtSmallBar().setProgress(100);
            } else if (Constants.bufferState == 2) {
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_play);
                holder.getRingProgressBar().setProgress(0);
                holder.getUserCrbtSmallBar().setProgress(0);
            }

            if (Constants.playState == 1) {
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_stop);
            } else if (Constants.playState == 2) {
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_play);
                holder.getRingProgressBar().setProgress(0);
                holder.getUserCrbtSmallBar().setProgress(0);
            } else if (Constants.playState == 3) {
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_play);
                holder.getRingProgressBar().setProgress(0);
                holder.getUserCrbtSmallBar().setProgress(0);
            }
        } else {
            holder.getIvPlayToneIcon().setTag(2);
            // Non-current rows show the disabled icon when they have no listen URL and the normal
            // play icon otherwise, with both bars reset to 0.
            if (isEmpty(itemListenUrl)) {
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_play_disable);
            }else{
                holder.getIvPlayToneIcon().setImageResource(R.drawable.icon_play);
            }
            holder.getRingProgressBar().setProgress(0);
            holder.getUserCrbtSmallBar().setProgress(0);
        }
    }

    /**
     * 获取系统默认帐号
     */
    public static String getDefaultAccountType(Context context) {
        // Inserts one raw contact with a null account name and type in a batch, reads back the
        // ACCOUNT_TYPE the provider stored on it, then deletes that row. It returns "" when the
        // batch fails or the row cannot be read.
        String accountType = "";
        long rawContactId = 0l;
        Uri rawContactUri = null;
        ContentProviderResult[] results = null;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).build());
        try {
            // 插入一条临时联系人，用于读取默认帐号类型
            results = context.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ops.clear();
        }
        if (results != null) {
            // The batch holds a single insert, so this loop sees one result, and its URI both
            // identifies the row to query and is used for the later delete.
            for (ContentProviderResult result : results) {
                rawContactUri = result.uri;
                rawContactId = ContentUris.parseId(rawContactUri);
            }
            Cursor c = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI, // 获得操作的Uri
                    new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE,
                            ContactsContract.RawContacts.ACCOUNT_NAME}, // 获得需要访问的列
                    ContactsContract.RawContacts._ID + "=?", // 要获得的指定行的条件
                    new String[]{String.valueOf(rawContactId)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    accountType = c.getString(c
                            .getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                }
                // The temporary contact is deleted only on this path, that is, only when the query
                // returned a cursor.
                context.getContentResolver().delete(rawContactUri, null, null);
                c.close();
            }
            print("contactAccountType" + accountType);
            return accountType;
        } else {
            return accountType;
        }

    }

    /**
     * 将UserModel对象存储到本地，content不为null时清空
     */
    public static void saveUserModel(Context context, String content) {
        // A null content stores a snapshot of the current UserModel. Any non-null value stores "",
        // which readUserModel treats as nothing saved.
        print("存储UserModel对象！");
        long startTime = System.currentTimeMillis();
        LMSharedPreferences sharedPreferences = new LMSharedPreferences(context);
        if (content == null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                // Copies the profile's model field by field into a fresh UserModel, taking
                // acountImsi from Constants.IMSI instead of the model. A field added to UserModel
                // must also be copied here to survive a restart. Without a profile model, a
                // serialized null is stored.
                UserModel staticModel = UserProfile.getInstance().getUserModel();
                UserModel userModel = null;
                if (staticModel != null) {
                    userModel = new UserModel();
                    userModel.setCity(staticModel.getCity());
                    userModel.setInviteRecordUrl(staticModel.getInviteRecordUrl());
                    userModel.setLoopType(staticModel.getLoopType());
                    userModel.setMusicVipType(staticModel.getMusicVipType());
                    userModel.setOpenCrbt(staticModel.isOpenCrbt());
                    userModel.setPhoneNumber(staticModel.getPhoneNumber());
                    userModel.setProvince(staticModel.getProvince());
                    userModel.setServiceName(staticModel.getServiceName());
                    userModel.setUserFailure(staticModel.isUserFailure());
                    userModel.setValidId(staticModel.getValidId());
                    userModel.setVipEnable(staticModel.isVipEnable());
                    userModel.setAcountImsi(Constants.IMSI);
                    userModel.setMp3MaxFileSize(staticModel.getMp3MaxFileSize());
                    userModel.setWavMaxFileSize(staticModel.getWavMaxFileSize());
                    userModel.setUploadDIYMuisMaxNum(staticModel.getUploadDIYMuisMaxNum());
                    userModel.setCanUseDIYMusic(staticModel.isCanUseDIYMusic());
                    userModel.setCanUseCRBTMonthly(staticModel.isCanUseCRBTMonthly());
                    userModel.setOpenCRBTMonthly(staticModel.isOpenCRBTMonthly());
                    userModel.setCRBTMonthlyFee(staticModel.getCRBTMonthlyFee());
                    userModel.setCRBTMonthlyLevelDiscounts(staticModel.getCRBTMonthlyLevelDiscounts());
                    userModel.setAvatarImgUrl(staticModel.getAvatarImgUrl());
                    userModel.setCountOfUpload(staticModel.getCountOfUpload());
                    userModel.setCountOfCrbt(staticModel.getCountOfCrbt());
                    userModel.setOpenDIYMonthly(staticModel.isOpenDIYMonthly());
                    userModel.setCenterCrbtGateway(staticModel.isCenterCrbtGateway());
                    userModel.setMiguPassport(staticModel.isMiguPassport());
                    userModel.setPassId(staticModel.getPassId());
                    userModel.setIdentityId(staticModel.getIdentityId());
                    userModel.setLoginType(staticModel.getLoginType());
                    userModel.setBindingPhoneNumber(staticModel.getBindingPhoneNumber());
                    userModel.setItemIdA(staticModel.getItemIdA());
                    userModel.setItemIdB(staticModel.getItemIdB());
                    userModel.setItemIdC(staticModel.getItemIdC());
                    userModel.setItemIdD(staticModel.getItemIdD());
                    userModel.setItemIdE(staticModel.getItemIdE());
                    userModel.setIDType(staticModel.getIDType());
                    userModel.setItemMethod(staticModel.getItemMethod());
                }

                oos.writeObject(userModel);
                // The serialized bytes are stored as Base64Codec text under the "UserModel" key of
                // LMSharedPreferences.
                String userModelBase64 = new String(Base64Codec.encode(baos
                        .toByteArray()));
                sharedPreferences.putString("UserModel",
                        userModelBase64);
            } catch (IOException e) {
                e.printStackTrace();
                print("存储UserModel的时候抛出IoException：");
            }
        } else {
            sharedPreferences.putString("UserModel", "");
        }
        long endTime = System.currentTimeMillis();
        print("存储UserModel结束: " + "耗时=" + (endTime - startTime));
    }

    /**
     * 读取本地保存的UserModel对象
     */
    public static void readUserModel(Context context) {
        MiguRingUtils.print("读取存放在本地的UserModel对象");
        long startTime = System.currentTimeMillis();
        // Reverses saveUserModel: Base64 decode, then deserialize. The profile's model is replaced
        // only on success. An empty value, corrupt data or an incompatible class leaves the
        // in-memory model unchanged.
        LMSharedPreferences sharedPreferences = new LMSharedPreferences(context);
        UserModel userModel = null;
        String base64Byte = sharedPreferences.getString("UserModel");
        if (base64Byte != null && !"".equals(base64Byte)) {
            byte[] base64Bytes = Base64Codec.decode(base64Byte);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                userModel = (UserModel) ois.readObject();
            } catch (StreamCorruptedException e) {
                MiguRingUtils
                        .print("读取UserModel对象异常：StreamCorruptedException");
            } catch (IOException e) {
                MiguRingUtils.print("读取UserModel对象异常：IOException");
            } catch (ClassNotFoundException e) {
                MiguRingUtils
                        .print("读取UserModel对象异常：ClassNotFoundException");
            }
        }
        if (userModel != null) {
            MiguRingUtils.print("读取UserModel不为null，将UserProfile中UserModel设置为读取出来的数据");
            UserProfile.getInstance().setUserModel(userModel);
        }
        long endTime = System.currentTimeMillis();
        MiguRingUtils.print("读取UserModel结束:" + "耗时：" + (endTime - startTime));
    }

    /**
     * 获取手机中保存的MAC地址，第一次使用时保存，后续不会变更
     */
    public static String getMacAddress(Context context) {
        // After the first call, the value cached under "MAC_ADDRESS" is returned as is. The first
        // call asks WifiManager and, when that gives nothing, stores a random UUID instead, so the
        // result is not always a hardware address.
        String macAddress = null;
        LMSharedPreferences sp = new LMSharedPreferences(context);
        macAddress = sp.getString("MAC_ADDRESS");
        if (macAddress == null || "".equals(macAddress)) {
            // 本地没有保存，从手机中获取
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
            MiguRingUtils.print("默认方式获取到的mac地址：" + macAddress);
            if (macAddress != null && !"".equals(macAddress)) {
                sp.putString("MAC_ADDRESS", macAddress);
            } else {
                macAddress = UUID.randomUUID().toString();
                sp.putString("MAC_ADDRESS", macAddress);
            }

        }
        return macAddress;
    }

    /**
     * Unlike isNetworkAvailable, looks only at the active network. A null context gives true
     * rather than false.
     */
    public static boolean isOnline(Context context) {
        boolean isOnline = true;

        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isOnline = true;
            } else {
                isOnline = false;
            }
        }

        return isOnline;
    }

    /**
     * Publishes the tone name, singer and listen URL through static fields of
     * MoreInfoMainActivity. A null model throws.
     */
    public static void setNavPlayData(RingInterface model) {
        MoreInfoMainActivity.playingSongName = model.getToneName();
        MoreInfoMainActivity.playingArtName = model.getSingerName();
        MoreInfoMainActivity.playingURL = model.getListenUrl();
    }

    /**
     * 创建快捷方式
     */
    public static void createShortCut(Context context) {
        // context must be an Activity, because its local class name becomes the launch target; any
        // other Context throws ClassCastException. The "duplicate" extra asks the launcher not to
        // add a second icon. The preference "installShortcut" is set to 1 as soon as the broadcast
        // is sent, whether or not the launcher acts on it.
        if (context != null) {
            Intent shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建
            shortcutintent.putExtra("duplicate", false);
            // 需要现实的名称
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    context.getString(R.string.app_name));

            // 快捷图片
            Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
                    R.drawable.logo);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // 点击快捷图片，运行的程序
            String className = new StringBuilder(context.getPackageName())
                    .append(".").append(
                            ((Activity) context).getLocalClassName())
                    .toString();
            ComponentName comp = new ComponentName(context.getPackageName(),
                    className);
            Intent intent3 = new Intent(Intent.ACTION_MAIN).setComponent(comp);

            intent3.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent3);

            // 发送广播
            context.sendBroadcast(shortcutintent);
            LMSharedPreferences sharedPreferences = new LMSharedPreferences(context);
            sharedPreferences.putInt("installShortcut", 1);
        }
    }

    /**
     * 判断快捷图标是否存在
     */
    public static boolean isInstalledShortcut(Context context) {
        // First asks the launcher favorites provider, with an authority chosen by SDK level, for a
        // row titled app_name. If that throws or finds nothing, it falls back to the
        // "installShortcut" preference, where any stored value other than -1 counts as installed.
        boolean isInstalled = false;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            String authority = null;
            if (Build.VERSION.SDK_INT < 8)  // android 2.1以下
                authority = "com.android.launcher.settings";
            else if (Build.VERSION.SDK_INT >= 8)   // android 2.2以上
                authority = "com.android.launcher2.settings";
            try {
                Uri content_uri = Uri.parse("content://" + authority + "/favorites?notify=true");
                Cursor c = contentResolver.query(content_uri, new String[]{"title", "iconResource"}, "title=?", new String[]{context.getResources().getString(
                        R.string.app_name)}, null);
                if ((c != null) && (c.getCount() > 0)) {
                    isInstalled = true;
                }
            } catch (Exception e) {
            }
            if (!isInstalled) {
                LMSharedPreferences sharedPreferences = new LMSharedPreferences(context);
                int installedValue = sharedPreferences.getInt("installShortcut", -1);
                if (installedValue == -1) {
                    isInstalled = false;
                } else {
                    isInstalled = true;
                }
            }
        }
        return isInstalled;
    }

    /**
     * 字符串转换成颜色(8位，2位一个)
     */
    public static int stringParseToColor(String stringOfColor) {
        // Folds the hex digits after "#" onto a starting value of 255, four bits per digit.
        // "#ff0000" gives 0xFFFF0000, an opaque color, because the 0xFF ends up in the alpha byte
        // after six digits. With eight digits it is shifted out, so "#80ff0000" gives 0x80FF0000.
        // Non-hex characters add 0 but still shift, and a string without "#" gives 255.
        int color = 255;
        if (!isEmpty(stringOfColor)) {
            if (stringOfColor.startsWith("#")) {
                char[] chars = stringOfColor.toLowerCase().toCharArray();
                for (int i = 1, size = chars.length; i < size; i++) {
                    char c = chars[i];
                    int itemColor = 0;
                    if (c >= '0' && c <= '9') {
                        itemColor = (c - '0');
                    } else if (c >= 'a' && c <= 'f') {
                        itemColor = (c - 'a') + 10;
                    }
                    color = (color << 4) + itemColor;
                }
            }
        }

        return color;
    }

    /**
     * 查询通话记录
     *
     * @param type 1:拨入；2:拨出；3:未接；其他:全部
     * @return
     */
    public static ArrayList<CallLogRecord> queryCallLogs(Context context, int type) {
        // Builds the list newest first, keeping one record per distinct number.
        ArrayList<CallLogRecord> record_list = new ArrayList<CallLogRecord>();
        Set<String> phoneNumberSet = new HashSet<String>();
        try {
            String colums[] = new String[]{
                    CallLog.Calls._ID, // 主键
                    CallLog.Calls.NUMBER,// 电话
                    CallLog.Calls.DATE,// 日期
                    CallLog.Calls.DURATION,// 通话时长
                    CallLog.Calls.TYPE,// 类型
                    CallLog.Calls.CACHED_NAME//姓名
            };

            String selection = null;
            String values[] = null;
            String callType = null;
            // Type 1 selects incoming calls, 2 outgoing and 3 missed. Any other value applies no
            // type filter at all.
            switch (type) {
                case 1:// IN_TYPE
                    callType = String.valueOf(CallLog.Calls.INCOMING_TYPE);
                    break;
                case 2:// OUT_TYPE
                    callType = String.valueOf(CallLog.Calls.OUTGOING_TYPE);
                    break;
                case 3:// MISSED_TYPE
                    callType = String.valueOf(CallLog.Calls.MISSED_TYPE);
                    break;
                default:
                    break;
            }
            if (callType != null) {
                selection = CallLog.Calls.TYPE + "=?";
                values = new String[]{callType};
            }
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, colums, selection,
                    values, CallLog.Calls.DATE + " DESC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(0);
                    String number = cursor.getString(1);
                    // Numbers longer than 11 characters are cut to their last 11 before filtering
                    // and de-duplication, so prefixed and bare forms of one number count as the
                    // same number.
                    if (number != null && number.length() > 11) {
                        number = number.substring(number.length() - 11);
                    }
                    long dateMill = cursor.getLong(2);
                    long duration = cursor.getLong(3);
                    int cursorType = cursor.getInt(4);
                    String cachedName = cursor.getString(5);// 缓存的名称与电话号码，如果它的存在
                    // Only numbers accepted by isCMCCPhoneNumber are kept, and the set keeps the
                    // first, newest, row per number. Any Throwable ends the scan and returns what
                    // was collected so far.
                    if (isCMCCPhoneNumber(context, number)) {
                        if (!phoneNumberSet.contains(number)) {
                            CallLogRecord record = new CallLogRecord();
                            record.setId(_id);
                            record.setNumber(number);
                            record.setDateMill(dateMill);
                            record.setDuration(duration);
                            record.setType(cursorType);
                            record.setCachedName(cachedName);
                            record_list.add(record);
                            phoneNumberSet.add(number);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Throwable e) {
        }
        return record_list;
    }

    /**
     * 根据手机号获取联系人
     */
    public static ContactModel getContactModelByPhoneNumber(Context context, String phoneNumber) {
        // Uses the same two-step search as isInAddressBookPhoneNumber and builds a ContactModel
        // from the first matching row, or returns null. The spaced retry runs only when the first
        // query is null or empty and the number has at least 11 characters.
        ContactModel model = null;
        String[] PHONES_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE
        };
        ContentResolver resolver = context
                .getContentResolver();

        String whereSection = ContactsContract.CommonDataKinds.Phone.MIMETYPE
                + "='vnd.android.cursor.item/phone_v2' AND "
                + ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
        Cursor phoneCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, whereSection, new String[]{"%" + phoneNumber}, null);
        if (((phoneCursor == null) || (phoneCursor.getCount() == 0)) && phoneNumber.length() >= 11) {
            // 按"xxx xxxx xxxx"格式再查询一次
            StringBuffer sb = new StringBuffer();
            sb.append(phoneNumber.subSequence(0, 3));
            sb.append(" ");
            sb.append(phoneNumber.subSequence(3, 7));
            sb.append(" ");
            sb.append(phoneNumber.subSequence(7, 11));
            phoneCursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONES_PROJECTION, whereSection, new String[]{"%" + sb.toString()}, null);
            if (phoneCursor != null) {
                if (phoneCursor.moveToNext()) {
                    String phoneNumberString = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String _id = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.Data._ID));
                    String rawContactId = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    String contactId = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String displayName = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String customRingtone = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));

                    // The CMCC flag comes from the number the caller passed, not from the number
                    // stored in the contact.
                    boolean isCmcc = isCMCCPhoneNumber(context, phoneNumber);

                    model = new ContactModel();
                    model.setId(_id);
                    model.setRawContactsId(rawContactId);
                    model.setContactId(contactId);
                    model.setDisplayName(displayName);
                    model.setPhoneNumber(phoneNumberString);
                    model.setCustomRingtone(customRingtone);
                    model.setCMCC(isCmcc);
                }

                phoneCursor.close();
            }

        } else {
            if (phoneCursor != null) {

                if (phoneCursor.moveToNext()) {
                    String phoneNumberString = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String _id = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.Data._ID));
                    String rawContactId = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    String contactId = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String displayName = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String customRingtone = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));

                    boolean isCmcc = isCMCCPhoneNumber(context, phoneNumber);

                    model = new ContactModel();
                    model.setId(_id);
                    model.setRawContactsId(rawContactId);
                    model.setContactId(contactId);
                    model.setDisplayName(displayName);
                    model.setPhoneNumber(phoneNumberString);
                    model.setCustomRingtone(customRingtone);
                    model.setCMCC(isCmcc);
                }
                phoneCursor.close();
            }
        }
        return model;
    }

    /**
     * 判断应用是否已经安装
     *
     * @param uri 包名
     * @return
     */
    public static boolean isInstalledApplication(Context context, String uri) {
        // uri holds a package name. The result is true when PackageManager returns info for it,
        // and NameNotFoundException gives false.
        boolean isInstalled = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            isInstalled = true;
        }

        return isInstalled;
    }

    /**
     * Writes to standard output with the prefix "DEBUG_CONTENT: ", which on Android goes to
     * logcat.
     */
    public static void print(String content) {
        System.out.println("DEBUG_CONTENT: " + content);
    }

    /**
     * @param obj_actionName R.string的int值或String类型
     * @param obj_parentName R.string的int值或String类型
     */
    public static void writeActionLog(Context context,
                                      Object obj_actionName, Object obj_parentName) {
        String actionName = "";
        if (context == null) {
            return;
        }
        if (obj_actionName == null) {
            return;
        } else if (obj_actionName instanceof String) {
            actionName = String.valueOf(obj_actionName);
        } else if (obj_actionName instanceof Integer) {
            actionName = context.getString(((Integer) obj_actionName)
                    .intValue());
        }

        String parentName = "";
        if (obj_parentName == null) {
            return;
        } else if (obj_parentName instanceof String) {
            parentName = String.valueOf(obj_parentName);
        } else if (obj_parentName instanceof Integer) {
            parentName = context.getString(((Integer) obj_parentName)
                    .intValue());
        }
    }

    public static void actionLogOnResume(Context context) {
    }

    public static void actionLogOnPause(Context context) {
    }

    /**
     * Ignores empty URLs. From API 9 with mounted storage, it queues a DownloadManager request
     * into the public Downloads folder, named after the text following the last "/", query string
     * included. When enqueue throws, it falls back to a VIEW intent for the URL. Below API 9 it
     * always uses the VIEW intent, and start failures are swallowed.
     */
    @SuppressLint("NewApi")
    public static void downloadApk(Context context, String downloadUrl) {
        if (!isEmpty(downloadUrl)) {
            if (Build.VERSION.SDK_INT >= 9) {
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    // Unmounted external storage only shows a toast; nothing is queued and no
                    // fallback intent is sent.
                    Toast.makeText(context, R.string.tip_sdcard_cannot_use,
                            Toast.LENGTH_SHORT).show();
                } else {
                    DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(downloadUrl);
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                    DownloadManager.Request dwreq = new DownloadManager.Request(uri);
                    String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                    dwreq.setTitle(fileName);
                    dwreq.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    try {
                        mgr.enqueue(dwreq);
                    } catch (Throwable e) {
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                        } catch (Exception e1) {
                        }
                    }
                }
            } else {
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 将秒数格式化为 时:分:秒
     */
    public static String updateCountdownTime(long time) {
        // time is in seconds: 3661 gives "01:01:01" and 59 gives "00:00:59". Hours are padded to
        // at least two digits but not capped, so 360000 gives "100:00:00".
        long sec = time % 60;
        long totalMin = time / 60;
        long min = totalMin % 60;
        long hou = totalMin / 60;
        StringBuilder sb = new StringBuilder();
        if (hou < 10) {
            sb.append("0");
        }
        sb.append(hou).append(":");
        if (min < 10) {
            sb.append("0");
        }
        sb.append(min).append(":");
        if (sec < 10) {
            sb.append("0");
        }
        sb.append(sec);

        return sb.toString();
    }

    /**
     * app widget背景图
     *
     * @param isBubble true：大图气泡；false：小图气泡
     */
    public static Drawable getAppwidgetDrawable(Context context, String toneId, boolean isBubble) {
        // Tries built-in artwork for ids in the bubble map first, then a file in the image folder.
        // Without a context the built-in step is skipped, but the file is still read.
        Drawable resultDrawable = null;
        if (bubblePackageMap == null) {
            initBubblePackageMap();
        }
        // 情景铃声使用内置资源图片
        if (context != null && isInDefaultBubbleDrawable(toneId, isBubble)) {
            int resultDrawableId = 0;
            // Index 0 holds the large bubble and index 1 the small widget image. A zero id or a
            // resource error leaves the result null for the file fallback.
            int[] ids = bubblePackageMap.get(toneId);
            if (isBubble) {
                resultDrawableId = ids[0];
            } else {
                resultDrawableId = ids[1];
            }
            if (resultDrawableId != 0) {
                try {
                    resultDrawable = context.getResources().getDrawable(resultDrawableId);
                } catch (Exception e) {
                }
            }
        }

        // 非情景铃声先从sd卡中取
        if (resultDrawable == null) {
            // The fallback file is named by getAppBubbleDrawableName. A decode that runs out of
            // memory is retried at half width and height, and null is returned when neither source
            // yields a bitmap.
            Bitmap bitmap = null;
            File file = new File(getImagePath()
                    + MiguRingUtils.getAppBubbleDrawableName(toneId, isBubble));
            if (file.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                } catch (OutOfMemoryError e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                }
            }
            if (bitmap != null) {
                resultDrawable = new BitmapDrawable(bitmap);
            }
        }

        return resultDrawable;
    }

    /**
     * 获取气泡Drwable在sd卡中的文件名
     *
     * @param isBubble true 是大图；false 小图
     * @return
     */
    public static String getAppBubbleDrawableName(String toneId, boolean isBubble) {
        // Builds "bub_", the tone id, then "_h" for large or "_l" for small: ("123", true) gives
        // "bub_123_h". A null id becomes the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append("bub").append("_").append(toneId);
        if (isBubble) {
            sb.append("_").append("h");
        } else {
            sb.append("_").append("l");
        }
        return sb.toString();
    }

    /**
     * 判断情景铃声图片是否在本地（内置资源或sd卡）
     */
    public static boolean isInLocalForBubbleDrawable(String toneId, boolean isBubble) {
        // A null toneId gives false. Otherwise the built-in map is checked before the file in the
        // image folder.
        boolean isLocal = false;
        if (toneId != null) {
            // 内置的情景铃声图片
            isLocal = isInDefaultBubbleDrawable(toneId, isBubble);

            // sd卡中的图片
            if (!isLocal) {
                String bubbleName = getAppBubbleDrawableName(toneId, isBubble);
                File file = new File(getImagePath() + bubbleName);
                if (file != null && file.exists()) {
                    isLocal = true;
                }
            }
        }

        return isLocal;
    }

    /**
     * 内置资源中是否存在该情景铃声图片
     */
    private static boolean isInDefaultBubbleDrawable(String toneId, boolean isBubble) {
        // Builds the map on first use, so callers need not call initBubblePackageMap first. A null
        // toneId simply finds no key.
        boolean isIndefault = false;
        if (bubblePackageMap == null) {
            initBubblePackageMap();
        }
        if (bubblePackageMap != null) {
            isIndefault = bubblePackageMap.containsKey(toneId);
        }
        return isIndefault;
    }

    /**
     * Runs only while the map is null, so repeated calls keep the first map. Each entry pairs a
     * scene id with its large bubble and its small widget drawable.
     */
    public static void initBubblePackageMap() {
        if (bubblePackageMap == null) {
            bubblePackageMap = new HashMap<String, int[]>();
            bubblePackageMap.put(SCENCE_TONE_ID_XIUJIA, new int[]{R.drawable.bubble_xiujia,
                    R.drawable.appwidget_qjcl_xj});
            bubblePackageMap.put(SCENCE_TONE_ID_KAIHUI, new int[]{R.drawable.bubble_huiyi,
                    R.drawable.appwidget_qjcl_kh});
            bubblePackageMap.put(SCENCE_TONE_ID_KAICHE, new int[]{R.drawable.bubble_kaiche,
                    R.drawable.appwidget_qjcl_kc});
            bubblePackageMap.put(SCENCE_TONE_ID_HENMANG, new int[]{R.drawable.bubble_mang,
                    R.drawable.appwidget_qjcl_ml});
            bubblePackageMap.put(SCENCE_TONE_ID_CHUCHAI, new int[]{R.drawable.bubble_chuchai,
                    R.drawable.appwidget_qjcl_cc});
            bubblePackageMap.put(SCENCE_TONE_ID_SHANGKE, new int[]{R.drawable.bubble_shangke,
                    R.drawable.appwidget_qjcl_sk});
            bubblePackageMap.put(SCENCE_TONE_ID_KANDIANYING, new int[]{R.drawable.bubble_video,
                    R.drawable.appwidget_qjcl_video});
            bubblePackageMap.put(SCENCE_TONE_ID_FEIJI, new int[]{R.drawable.bubble_feiji,
                    R.drawable.appwidget_qjcl_fj});
        }
    }

    /**
     * Maps eight fixed tone names by exact match to the same large bubble images used in
     * initBubblePackageMap. Any other name, including null, gets the generic bubble_tone image.
     */
    public static int getScenBubbleImg(String toneName) {
        int resultDrawable = 0;
        if ("正在出差".equals(toneName)) {
            resultDrawable = R.drawable.bubble_chuchai;
        } else if ("正在开车".equals(toneName)) {
            resultDrawable = R.drawable.bubble_kaiche;
        } else if ("正在开会".equals(toneName)) {
            resultDrawable = R.drawable.bubble_huiyi;
        } else if ("现在很忙".equals(toneName)) {
            resultDrawable = R.drawable.bubble_mang;
        } else if ("正在休假".equals(toneName)) {
            resultDrawable = R.drawable.bubble_xiujia;
        } else if ("上课(男)".equals(toneName)) {
            resultDrawable = R.drawable.bubble_shangke;
        } else if ("乘飞机(男)".equals(toneName)) {
            resultDrawable = R.drawable.bubble_feiji;
        } else if ("看电影(男)".equals(toneName)) {
            resultDrawable = R.drawable.bubble_video;
        } else {
            resultDrawable = R.drawable.bubble_tone;
        }
        return resultDrawable;
    }

    /**
     * crbt、alert、network三个id唯一确定model
     */
    public static String getDetailMapKeyForModel(String crbtId, String alertToneId, String networkToneId) {
        // Joins the three ids with "_", leaving null ids empty: ("1", null, "3") gives "1__3", and
        // three nulls give "__". The key is unique only as long as no id itself contains "_".
        StringBuffer keySB = new StringBuffer();
        if (crbtId != null) {
            keySB.append(crbtId);
        }
        keySB.append("_");
        if (alertToneId != null) {
            keySB.append(alertToneId);
        }
        keySB.append("_");
        if (networkToneId != null) {
            keySB.append(networkToneId);
        }
        return keySB.toString();
    }

    /**
     * Chooses the base address from the two flags. It then appends either a tone parameter, or for
     * a chart share a chart name, an optional id and a plat value. An optional refer parameter
     * comes last.
     */
    public static String getShareUrlAddress(String toneType, String crbtId,
                                            String alertToneId, String networkToneId, String songDiyId,
                                            int shareType, boolean isTopicActivity, boolean isSingleShare, String chartNames) {
        StringBuffer sb;
        if (isTopicActivity) {
            if (isSingleShare) {
                //单曲分享链接
                sb = new StringBuffer("http://ringshare.example/clt_server/web/share/index.do?");
            } else {
                // 榜单分享链接
                sb = new StringBuffer("http://ringshare.example/clt_server/web/share/shareActivity.do?");
            }
        } else {
            sb = new StringBuffer("http://ringshare.example/clt_server/web/share/index.do?");
        }

        // Tone parameter by toneType: "RINGBOX" sends crbtId as musicBoxId, "NETWORKTONE" sends
        // networkToneId, and "DIY" with a non-empty songDiyId sends DIYId. Otherwise crbtId is
        // sent; when it is empty, alertToneId is sent under the same name, or "" if that is null.
        String name = "crbtId=";
        String id = crbtId;
        String chartName = "chartName=";
        String chartId = chartNames;
        if ("RINGBOX".equals(toneType)) {
            name = "musicBoxId=";
        } else if ("NETWORKTONE".equals(toneType)) {// 本网铃音
            name = "networkToneId=";
            id = networkToneId;
        } else if ("DIY".equals(toneType)
                && !MiguRingUtils.isEmpty(songDiyId)) {
            name = "DIYId=";
            id = songDiyId;
        } else if (MiguRingUtils.isEmpty(crbtId)) { // 其他
            if (alertToneId == null) {
                id = "";
            } else {
                id = alertToneId;
            }
        }

        if (isTopicActivity) {
            if (!isSingleShare) {
                // 榜单分享链接，登录时附带混入随机数的手机号
                if (UserProfile.getInstance().isLogin()) {
                    // For a logged-in chart share, the phone number is split into pieces of 2, 3,
                    // 3, 2 and 1 characters, and each piece is preceded by a random number from 10
                    // to 99. An 11-digit number thus becomes 21 characters. A number shorter than
                    // 11 characters makes substring throw.
                    String phone = UserProfile.getInstance().getUserModel().getPhoneNumber();
                    String[] phoneN = {phone.substring(0, 2),
                            phone.substring(2, 5), phone.substring(5, 8),
                            phone.substring(8, 10), phone.substring(10, 11),};
                    Log.e("2", phoneN[0] + phoneN[1] + phoneN[2] + phoneN[3]
                            + phoneN[4]);
                    sb.append(chartName).append(chartId);
                    sb.append("&").append("id=").append(((int) (Math.random() * 90) + 10) + phoneN[0]
                            + ((int) (Math.random() * 90) + 10) + phoneN[1]
                            + ((int) (Math.random() * 90) + 10) + phoneN[2]
                            + ((int) (Math.random() * 90) + 10) + phoneN[3]
                            + ((int) (Math.random() * 90) + 10) + phoneN[4]);
                } else {
                    sb.append(chartName).append(chartId);
                }
                // The plat parameter is added only to chart shares. An unknown shareType selects
                // the fourth value.
                if (SHARE_TYPE_WEIXIN == shareType) {
                    sb.append("&plat=weixin");
                } else if (SHARE_TYPE_SINA_WEIBO == shareType) {
                    sb.append("&plat=weibo");
                } else if (SHARE_TYPE_OTHER == shareType) {
                    sb.append("&plat=other");
                } else {
                    sb.append("&plat=weixinfriend");
                }
            } else {
                sb.append(name).append(id).append("&").append(chartName).append(chartId);
            }
        } else {
            sb.append(name).append(id);
        }

        // Only SHARE_TYPE_WEIXIN adds this parameter, and it does so after every URL form.
        if (SHARE_TYPE_WEIXIN == shareType) {
            sb.append("&refer=weixin");
        }
        Log.e("2", sb.toString());
        return sb.toString();
    }

    /**
     * Scrolls to position + 1 with the smooth animation. Below API 8 it does nothing.
     */
    @SuppressLint("NewApi")
    public static void smoothScrollListView(AbsListView listView, int position) {
        if (Build.VERSION.SDK_INT >= 8) {
            listView.smoothScrollToPosition(position + 1);
        }
    }

    /**
     * Little-endian order, low byte first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] intToByteArray(final int paramInt) {
        byte[] arrayOfByte = {(byte) (paramInt & 0xff),
                (byte) (paramInt >> 8 & 0xff), (byte) (paramInt >> 16 & 0xff),
                (byte) (paramInt >> 24 & 0xff)};
        return arrayOfByte;
    }

    /**
     * Little-endian order, low byte first: 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] shortToByteArray(short paramShort) {
        byte[] arrayOfByte = {(byte) (paramShort & 0xff),
                (byte) (paramShort >>> 8 & 0xff)};
        return arrayOfByte;
    }

    public static void extraShare(Context context, String toneName,
                                  String singerName, String shareUrl) {
        // The text comes from the extra_share_content template filled with the tone name and share
        // URL, and the subject quotes the tone name. createChooser makes the user pick a target
        // each time.
        String shareContent = context.getString(R.string.extra_share_content,
                toneName, shareUrl);
        StringBuffer extraSubject = new StringBuffer("铃声\"").append(toneName)
                .append("\"");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain"); // 分享文本格式
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject.toString());
        context.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    public static void extraShareActivity(Context context, String toneName,
                                          String singerName, String shareUrl) {
        // Same as extraShare, but the text comes from the extra_share_content_activity template.
        String shareContent = context.getString(
                R.string.extra_share_content_activity, toneName, shareUrl);
        StringBuffer extraSubject = new StringBuffer("铃声\"").append(toneName)
                .append("\"");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain"); // 分享文本格式
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject.toString());
        context.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long size) {
        // Divides by 1024 while the size is at least 1024, and counts the steps to pick the unit.
        // 1536 gives "1KB", since B and KB show whole numbers only. 5767168 gives "5.5MB".
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB"};

        long divisor = 1024;
        int divisorValue = 0;
        int i = 0;
        while (size >= divisor) {
            divisorValue = (int) (size % divisor);
            size = size / divisor;
            i++;
        }

        StringBuffer sb = new StringBuffer();
        if (i > 1) {
            // Only the remainder of the last division adds a fraction, and only from MB upward.
            // 1.5 GB plus a few bytes still shows "1.5GB".
            float result = size + divisorValue / (float) divisor;
            BigDecimal bd = new BigDecimal(result);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            sb.append(bd.floatValue());
        } else {
            sb.append(size);
        }
        sb.append(units[i]);

        return sb.toString();
    }

    /**
     * Rounds with mode 0 (ROUND_UP) to two decimals. 1536 gives "1.5KB" and 2621440 gives "2.5MB".
     * Exactly 1048576 gives "1024.0KB", because 1.0 is not greater than 1, while 1048577 rounds up
     * to "1.01MB".
     */
    public static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, 0)
                .floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, 0).floatValue();
        return (returnValue + "KB");
    }

    public static void startToDownload(Context mContext,
                                       ColorRingModel colorRingModel, String downloadUrl, String sets,
                                       ArrayList<ContactModel> contactList, String firstMenuName,
                                       String secondMenuName, int position) {
        if (!isEmpty(downloadUrl) && (mContext != null)) {
            // URLs containing the is_listen_ringfree text are rewritten by Utils.addChainUrl
            // first. The rewritten URL is then used for the model, the listen check and the
            // database lookups.
            if (downloadUrl.contains(mContext.getString(R.string.is_listen_ringfree))) {
                AspLog.v("showChartDetail", "downloadUrl = " + downloadUrl);
                downloadUrl = Utils.addChainUrl(mContext, downloadUrl);
                AspLog.v("showChartDetail", "downloadUrl = " + downloadUrl);
            }

            DownloadModel downloadModel = new DownloadModel();
            downloadModel.setCrbtId(colorRingModel.getCrbtId());
            downloadModel.setAlertToneId(colorRingModel.getAlertToneId());
            downloadModel.setNetworkToneId(colorRingModel.getNetworkToneId());
            downloadModel.setSongDIYId(colorRingModel.getSongDIYIdWithPrefix());
            downloadModel.setDownloadUrl(downloadUrl);
            downloadModel.setToneSize(colorRingModel.getFileSize());
            downloadModel.setSingerName((colorRingModel.getSingerName() == null ? "" : colorRingModel.getSingerName()));
            downloadModel.setToneName((colorRingModel.getToneName() == null ? "" : colorRingModel.getToneName()));
            downloadModel.setToneType(sets);
            downloadModel.setDownloadTime(String.valueOf(System.currentTimeMillis()));
            downloadModel.setFirstMenuName(firstMenuName);
            downloadModel.setSecondMenuName(secondMenuName);
            downloadModel.setContactIdStr(ToneSettingTools.translateContactIds(contactList));
            downloadModel.setPosition(position);

            // isMove is true when this URL is being listened to, Constants.listen_download is set
            // and buffering reached 100. It is sent to the service as
            // "download_manager_data_move".
            boolean isMove = false;
            // 正在试听且已缓冲完成的铃声
            if (downloadUrl.equals(Constants.mCurListenUrl)
                    && Constants.listen_download
                    && (Constants.bufferProgress == 100)) {
                isMove = true;
            }

            Intent downloadManagerIntent = new Intent();
            downloadManagerIntent.putExtra(
                    "download_manager_data", downloadModel);
            downloadManagerIntent.putExtra(
                    "download_manager_data_move",
                    isMove);
            downloadManagerIntent
                    .setAction("com.ixbenia.miguring.service.downloadManagerAction");

            DownloadMainDBAdapter adapter = new DownloadMainDBAdapter(
                    mContext);
            adapter.open();
            // Looks up an existing record by URL, then through queryZYDownloadModel. If the URL is
            // new, the service is started and a toast confirms the queued download.
            DownloadModel model = adapter.queryDownloadModel(downloadUrl);
            if (model == null) {
                model = adapter.queryZYDownloadModel(downloadUrl);
            }
            // A record with an existing file is applied through setToneTpyes only when getId finds
            // it in the external audio table; otherwise nothing happens. A file that is gone has
            // its record deleted and the download restarted. A record without a path counts as
            // still downloading and only shows a toast.
            if (model != null) {
                // 已下载
                if (model.getFilePath() != null) {
                    final File file = new File(model.getFilePath());
                    if ((file != null && file.exists())) {
                        if (MiguRingUtils
                                .getId(model.getFilePath(), mContext) != -1) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(
                                            R.string.tip_alerttone_downlaod,
                                            colorRingModel.getToneName()),
                                    Toast.LENGTH_SHORT).show();
                            String setResultStr = MiguRingUtils
                                    .setToneTpyes(mContext, sets, MiguRingUtils
                                                    .getId(model.getFilePath(), mContext),
                                            ToneSettingTools
                                                    .translateContactIds(contactList));
                            if (!isEmpty(setResultStr)) {
                                Toast.makeText(mContext, setResultStr,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // 不存在，可能被手动删除或未下载完
                        adapter.deleteDownloadData(downloadUrl);
                        MiguRingUtils.startService(mContext, downloadManagerIntent);
                        Toast.makeText(
                                mContext,
                                mContext.getString(
                                        R.string.add_to_downloadlist,
                                        colorRingModel.getToneName()),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // 下载中
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.add_to_downloadlist,
                                    colorRingModel.getToneName()),
                            Toast.LENGTH_LONG).show();
                }

            } else {
                MiguRingUtils.startService(mContext, downloadManagerIntent);
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.add_to_downloadlist,
                                colorRingModel.getToneName()),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when the upload was handed to the service. The file must exist and end in
     * ".mp3" or ".wav" (case-sensitive). A tone that checkUploadSameTone reports as already listed
     * returns false with a toast. The phone number is read from UserProfile's model, so a
     * logged-in model is required.
     */
    public static boolean startToUpload(Context context, String filePath, String pictureId,
                                        String pictureUrl,
                                        String toneName, String toneDesc, String firstMenuName,
                                        String secondMenuName, boolean autoOrder, String chartName) {

        boolean result;
        String fileType;
        if (!MiguRingUtils.isEmpty(filePath) && (context != null)) {
            File file = new File(filePath);
            if ((file != null) && file.exists()) {
                long fileSize = file.length();
                String fileName = file.getName();
                if (fileName.endsWith(".mp3")) {
                    fileType = "mp3";
                } else if (fileName.endsWith(".wav")) {
                    fileType = "wav";
                } else {
                    // 非法文件后缀名
                    return false;
                }

                UploadToneModel model = new UploadToneModel();
                model.setPictureId((pictureId == null ? "" : pictureId));
                model.setToneName(toneName);
                model.setChartName(chartName);
                model.setToneDesc((toneDesc == null ? "" : toneDesc));
                model.setFirstMenuName((firstMenuName == null ? "" : firstMenuName));
                model.setSecondMenuName((secondMenuName == null ? "" : secondMenuName));
                model.setFileType(fileType);
                model.setUploadTime(System.currentTimeMillis());
                model.setFilePath(filePath);
                model.setFileSize(fileSize);
                model.setFileName(fileName);
                model.setAutoOrder(autoOrder);
                // The record starts with upload state 3, and the service receives it under
                // "upload_manager_data".
                model.setUploadState(3);
                model.setPhoneNumber(UserProfile.getInstance().getUserModel().getPhoneNumber());
                model.setPictureUrl(pictureUrl);

                UploadDBAdapter dbAdapter = new UploadDBAdapter(context);
                dbAdapter.open();
                boolean same = dbAdapter.checkUploadSameTone(model);

                String msg;
                if (same) {
                    msg = context
                            .getString(R.string.have_same_tone_in_uploadlist);
                    Toast.makeText(context, msg,
                            Toast.LENGTH_LONG).show();
                    result = false;
                } else {
                    Intent uploadIntent = new Intent();
                    uploadIntent.putExtra("upload_manager_data", model);

                    uploadIntent.setAction("com.ixbenia.miguring.service.uploadManagerAction");
                    MiguRingUtils.startService(context, uploadIntent);

                    msg = context
                            .getString(R.string.add_tone_to_upload);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG)
                            .show();
                    // This broadcast goes out once the upload is queued, before any data is sent.
                    context.sendBroadcast(new Intent("android.intent.action.MAIN_TAB.UPLOAD_SUCC"));
                    result = true;

                }

            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The Handler is created on the calling thread, so the call needs a Looper there, normally the
     * UI thread. The scroll runs later from that queue. The offset is the inner view's measured
     * height minus the scroll view's height, clamped at 0, so 1500 and 900 give scrollTo(0, 600).
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * Reads the whole private file as UTF-8, Base64-decodes it and deserializes a CoverModel. A
     * missing file, which is an IOException, empty content or a bad class all give null. A null
     * context gives null without touching files.
     */
    public static CoverModel readCoverModel(Context context) {
        CoverModel model = null;
        if (context != null) {
            long startTime = System.currentTimeMillis();

            try {
                byte[] buf = new byte[1024];
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                FileInputStream in = context.openFileInput(MiguRingUtils.COVER_FILE_NAME);
                int length;
                while ((length = in.read(buf)) != -1) {
                    bout.write(buf, 0, length);
                }
                byte[] content = bout.toByteArray();
                String base64Byte = new String(content, "UTF-8");
                in.close();
                bout.close();

                if (!isEmpty(base64Byte)) {
                    byte[] base64Bytes = Base64Codec.decode(base64Byte);
                    ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    model = (CoverModel) ois.readObject();
                }
            } catch (StreamCorruptedException e) {
                print("读取CoverModel对象异常：StreamCorruptedException");
            } catch (IOException e) {
                print("读取CoverModel对象异常：IOException");
            } catch (ClassNotFoundException e) {
                print("读取CoverModel对象异常：ClassNotFoundException");
            }
            if (model != null) {
                print("读取CoverModel不为null，将UserProfile中UserModel设置为读取出来的数据");
            }
            long endTime = System.currentTimeMillis();
            print("读取CoverModel结束:" + "耗时：" + (endTime - startTime));
        }
        return model;
    }

    public static void saveCoverModel(Context context, CoverModel coverModel) {
        long startTime = System.currentTimeMillis();
        if (context != null) {
            // Starts as "", so a null coverModel, or a failed serialization, writes an empty file,
            // which readCoverModel then returns as null.
            String coverModelBase64 = "";
            if (coverModel != null) {
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    CoverModel model = null;
                    if (coverModel != null) {
                        // Copies field by field into a fresh CoverModel before writing it. A field
                        // added to CoverModel must also be copied here to be stored.
                        model = new CoverModel();
                        model.setActivityUrl(coverModel.getActivityUrl());
                        model.setAliasName(coverModel.getAliasName());
                        model.setChartContentType(coverModel.getChartContentType());
                        model.setChartDetailVersion(coverModel.getChartDetailVersion());
                        model.setChartName(coverModel.getChartName());
                        model.setCoverVersion(coverModel.getCoverVersion());
                        model.setDownloadUrl(coverModel.getDownloadUrl());
                        model.setListenUrl(coverModel.getListenUrl());
                        model.setSingerName(coverModel.getSingerName());
                        model.setToneId(coverModel.getToneId());
                        model.setToneName(coverModel.getToneName());
                        model.setType(coverModel.getType());
                        model.setUrl(coverModel.getUrl());
                    }
                    if (model != null) {
                        oos.writeObject(model);
                    }
                    coverModelBase64 = new String(Base64Codec.encode(baos
                            .toByteArray()));
                } catch (IOException e) {
                    MiguRingUtils.print("存储CoverModel的时候抛出IoException 1");
                }
            }
            try {
                // MODE_PRIVATE replaces the whole file on each save. Write errors are only
                // printed, so the previous contents may already be lost.
                FileOutputStream out = context.openFileOutput(
                        COVER_FILE_NAME, Context.MODE_PRIVATE);
                out.write(coverModelBase64.getBytes("UTF-8"));
                out.close();
            } catch (FileNotFoundException e) {
                print("存储CoverModel的时候抛出FileNotFoundException：");
            } catch (UnsupportedEncodingException e) {
                print("存储CoverModel的时候抛出UnsupportedEncodingException：");
            } catch (IOException e) {
                print("存储CoverModel的时候抛出IOException 2");
            }

        }
        long endTime = System.currentTimeMillis();
        print("存储CoverModel结束: " + "耗时=" + (endTime - startTime));
    }

    /**
     * 获取歌曲id
     */
    public static int getId(String filePath, Context context) {
        // Searches only the external audio table for an exact DATA match, and returns -1 when
        // there is no row or no context. startToDownload relies on -1 to mean the file is not
        // indexed.
        int id = -1;
        if (context != null) {
            Cursor cursor_id = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{filePath},
                    null);
            if (cursor_id != null) {
                if ((cursor_id.getCount() > 0) && cursor_id.moveToFirst()) {
                    id = cursor_id.getInt(0);
                }
                cursor_id.close();
            }
        }
        return id;
    }

    /**
     * 设置铃声
     *
     * @param typeStr
     * @param id
     * @param contactIds
     */
    public static String setToneTpyes(Context context, String typeStr, int id,
                                      String contactIds) {
        // Builds an external-table URI from id, and the first three entries of the boolean array
        // select ringtone, notification and alarm. Each selected type passes a RingtoneManager
        // value that equals its bit in the setDefaulstRingtone mask.
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        boolean[] sets = ToneSettingTools.traSetTypesToBooleans(typeStr);
        String showInfo = null;
        boolean isSuccess = false;
        if (sets[0]) {
            isSuccess = MiguRingUtils.setDefaulstRingtone(context,
                    uri, RingtoneManager.TYPE_RINGTONE);
        }
        if (sets[1]) {
            isSuccess = MiguRingUtils.setDefaulstRingtone(context,
                    uri,
                    RingtoneManager.TYPE_NOTIFICATION);
        }
        if (sets[2]) {
            isSuccess = MiguRingUtils.setDefaulstRingtone(context,
                    uri, RingtoneManager.TYPE_ALARM);
        }

        // isSuccess is overwritten by every step, so the last step attempted decides the message.
        // For example, a successful ringtone followed by a contact update that changes no row
        // returns null.
        if (!isEmpty(contactIds)) {
            isSuccess = changeContactUserRingtoneByIds(context,
                    contactIds, uri);
        }

        if (isSuccess) {
            showInfo = context.getResources().getString(R.string.only_set_succ);
        }

        return showInfo;
    }

    /**
     * Appends an entry by reading the whole log, then rewriting it followed by "<millis> = head"
     * and value, each on its own line. Lines are rejoined with "\n". Any IOException is swallowed,
     * including the one from createNewFile when the miguring folder does not exist, so nothing is
     * written in that case.
     */
    public static void writeLogToLocal(String head, String value) {
        try {
            String filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "miguring"
                    + File.separator + "medialog.xml";
            File tmpFile = new File(filePath);
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }

            long fileLength = tmpFile.length();
            StringBuffer sb = new StringBuffer();
            if (fileLength > 0) {
                BufferedReader reader = new BufferedReader(new FileReader(tmpFile));
                String tempString;
                while ((tempString = reader.readLine()) != null) {
                    sb.append(tempString + "\n");
                }
                reader.close();
            }

            FileOutputStream fos = new FileOutputStream(tmpFile);
            OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");
            writer.write(sb.toString());
            writer.write(System.currentTimeMillis() + " = " + head + "\n");
            writer.write(value + "\n");
            writer.close();
            fos.close();
        } catch (IOException e) {
        }

    }

    /**
     * Only strings of exactly 11 characters are masked: the first three and last four are kept,
     * and "****" replaces the middle four. Other lengths come back unchanged, and null throws.
     */
    public static String getStarPhoneNum(String sPhoneNum) {
        if (sPhoneNum.length() == 11) {
            sPhoneNum = sPhoneNum.substring(0, 3) + "****"
                    + sPhoneNum.substring(7, 11);
        }

        return sPhoneNum;
    }

    /**
     * setPackage restricts the action-only intents built here to this app's own package, making
     * them explicit, as startService requires for services from API 21.
     */
    public static void startService(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    //////////////////////////// LOGIN START///////////////////////////////////

    public static synchronized void startUserLogin(Handler mHandler) {
        //开始添加登录逻辑
        if (mHandler != null) {
            // Stores the handler statically where MainTabActivity reads it when login returns.
            // Passing null clears any handler left by an earlier call. The SDK request then starts
            // with the app id and key from Constants.
            MainTabActivity.mLoginReturnHandler = mHandler;
        } else {
            MainTabActivity.mLoginReturnHandler = null;
        }
        MiguUI.getInstance().getAuthnHelper()
                .getAccessTokenByCondition(Constants.PASS_APP_ID, Constants.PASS_APP_KEY, 2, null, null, null);
    }

    /**
     * Starts the SDK's password reset flow with the same app id and key used for login.
     */
    public static void updatePassword() {
        MiguUI.getInstance().getAuthnHelper().resetPassword(Constants.PASS_APP_ID, Constants.PASS_APP_KEY, null, null, null, null);
    }

    /**
     * Tracks keys already seen in MiguRingApplication.mUserList, which is loaded once from the
     * "is_first_user_login" preference object. A failed load starts a fresh list.
     */
    public static boolean getFirstUser(Context context, String key){
        LMSharedPreferences sp = new LMSharedPreferences(context);
        if (MiguRingApplication.mUserList == null ) { //初始化
            try {
                MiguRingApplication.mUserList = (ArrayList<String>) sp.getObject("is_first_user_login");
            }catch (Exception e){
                MiguRingApplication.mUserList = null;
            }
        }
        // The first time a key appears it is added, the list is saved and true is returned. Later
        // calls return false, so the list never holds duplicates.
        boolean isFirstUser;
        if(MiguRingApplication.mUserList == null){//第一次的时候是空的
            MiguRingApplication.mUserList = new ArrayList<String>();
            MiguRingApplication.mUserList.add(key);
            sp.saveObject("is_first_user_login", MiguRingApplication.mUserList);
            isFirstUser = true;
        }else{
            int i = MiguRingApplication.mUserList.indexOf(key);
            if(i != -1){
                isFirstUser = false;
            }else{
                isFirstUser = true;
                MiguRingApplication.mUserList.add(key);
                sp.saveObject("is_first_user_login", MiguRingApplication.mUserList);
            }
        }

        return isFirstUser;
    }

    /**
     * Callback for reporting a login attempt's outcome as a single boolean.
     */
    public interface CmwapLoginResult {
        /**
         * @param isLogin true:成功；false:失败
         */
        void cmwapIsLogin(boolean isLogin);
    }
}
