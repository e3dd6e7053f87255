package com.ixbenia.miguring.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ContactGroupModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.util.ContactNameComparator;
import com.ixbenia.miguring.util.PinyinUtil;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContactLoadTask extends BaseServiceTask {

    /**
     * Supplies resources in the constructor and the content resolver in every loader.
     */
    private Context context;
    private Handler handler;

    /**
     * Provider column that loadContacts both reads as the index key and uses as ORDER BY, so rows
     * arrive already sorted.
     */
    private String sortColumn = "sort_key";
    /**
     * When true, loadLegacyContacts and loadSimContacts skip numbers that isMobileNumber rejects;
     * loadContacts and loadGroups ignore it.
     */
    private boolean ringtoneOnly = false;

    public ContactLoadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // AppConfig.selectedSet is static and shared, so it is filled only on the first
        // construction or after it has been emptied; duplicate prefixes in the array collapse in
        // the HashSet.
        if (AppConfig.selectedSet == null || AppConfig.selectedSet.isEmpty()) {
            String drawableArray[] = context.getResources().getStringArray(R.array.cmcc_phone_haoduan);
            AppConfig.selectedSet = new HashSet();
            int i = 0;
            for (int length = drawableArray.length; i < length; i++) {
                String prefix = drawableArray[i];
                AppConfig.selectedSet.add(prefix);
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The params array must be an Integer[] whose first element is non-null, since the switch
        // unboxes it; any code other than the three cases falls to default.
        Integer[] adnType = (Integer[]) params;
        final Bundle bundle = new Bundle();
        System.currentTimeMillis();
        List<ContactModel> datas = null;
        switch (adnType[0]){
        case 1000:
            
            // Build.VERSION.SDK holds the API level as a string. Below 9, the loader without the
            // sort_key column is used; otherwise loadContacts runs.
            if(Integer.valueOf(Build.VERSION.SDK).intValue() < 9){ 
                datas = loadLegacyContacts();
            }
            else{
                datas = loadContacts();
            }
            
            bundle.putInt("what", 258);
            // The loaders build ArrayList instances, so the cast holds; the receiver finds the
            // list under "data".
            bundle.putParcelableArrayList("data", (ArrayList) datas);
            break;
        case 1001:
            datas = loadSimContacts();
            bundle.putInt("what", 259);
            bundle.putParcelableArrayList("data", (ArrayList) datas);
            break;
        case 1002:
            datas = loadGroups();
            bundle.putInt("what", 257);
            bundle.putParcelableArrayList("data", (ArrayList) datas);
            break;
        // An unknown code leaves the Bundle empty; onPostExecute still sends it, and
        // getInt("what") then gives 0.
        default:
            break;
        }
        System.currentTimeMillis();
        return bundle;
    }

    /** 去掉非数字字符，只保留最后11位 */
    private static String normalizeNumber(final String phoneNumber) {
        String result = phoneNumber;
        if (phoneNumber != null) {
            // 正则表达式
            String spec = "[^0-9]";
            Matcher matcher = Pattern.compile(spec).matcher(phoneNumber);
            result = matcher.replaceAll("");
        }
        // For example, "+86 138-0013-8000" loses its non-digits to become "8613800138000" (13
        // digits), and this keeps the last 11, "13800138000". A null input stays null, and shorter
        // results such as "12345" are returned whole.
        return result != null && result.length() >= 11 ? result.substring(result.length() - 11) : result;
    }
    

    @Override
    protected final void onPostExecute(Object o) {
        Bundle bundle = (Bundle) o;
        super.onPostExecute(bundle);

        // doInBackground never returns null, so each call here sends one message.
        if (bundle != null) {
            final Message msg = handler.obtainMessage();
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Builds one ContactGroupModel per group whose GROUP_VISIBLE equals "0". For each group it
     * then runs three queries: the members' raw contact ids, those raw contacts' names, contact
     * ids and ringtones, and their phone rows. The total member count is printed at the end.
     */
    private List loadGroups() {

        ContentResolver resolver = context.getContentResolver();
        List groupCategories = new ArrayList();

        // Rows come back ordered by group _ID, which fixes the order of the returned list.
        Cursor cd = resolver.query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE },
                Groups.GROUP_VISIBLE + "=?", new String[] { "" + 0 }, Groups._ID);
        while (cd.moveToNext()) {
            String id = cd.getString(cd.getColumnIndex(Groups._ID));
            String title = cd.getString(cd.getColumnIndex(Groups.TITLE));
            ContactGroupModel category = new ContactGroupModel();
            category.setTitle(title);
            category.setId(id);
            groupCategories.add(category);
        }
        if (cd != null) {
            cd.close();
        }

        cd = null;
        List categoryContacts = null;

        Cursor cursorContact = null;
        String[] phoneNumberProjection = null;
        StringBuffer inStr = new StringBuffer(" IN (0");
        Long pForeignKey = null;

        int count = 0;
        phoneNumberProjection = new String[] { Data.RAW_CONTACT_ID };
        ContactModel contact = null;
        Map contactIdAddrMap = null;
        String[] temp = null;
        String firstNumber = null;

        // 循环获取android设备的联系人组
        for (Iterator group = groupCategories.iterator(); group.hasNext();) {

            ContactGroupModel contactGroup = (ContactGroupModel) group.next();
            // 获取android机联系人分组成员的RawContactId
            cd = resolver.query(Data.CONTENT_URI, phoneNumberProjection, Data.DATA1 + "=" + contactGroup.getId(),
                    null, null);
            if (cd != null) {
                // The list starts with 0 so the clause stays valid SQL even for a group with no
                // members: an empty group gives " IN (0)", and members 5 and 9 give " IN (0,5,9)".
                inStr = new StringBuffer(" IN (0");
                while (cd.moveToNext()) {
                    pForeignKey = cd.getLong(0);
                    inStr.append("," + pForeignKey);
                }
                inStr.append(")");
                cd.close();

                // Keyed by RawContacts._ID as a string. Each value holds the name, contact id and
                // custom ringtone at indexes 0, 1 and 2, read back when phone rows are matched by
                // RAW_CONTACT_ID.
                contactIdAddrMap = new HashMap();
                cursorContact = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID,
                        RawContacts.CONTACT_ID,
                        RawContacts.DISPLAY_NAME_PRIMARY,
                        RawContacts.CUSTOM_RINGTONE, }, RawContacts._ID
                        + inStr.toString(), null, null);

                if (cursorContact != null) {
                    while (cursorContact.moveToNext()) {
                        String phoneValue = cursorContact.getString(0);
                        String cid2 = cursorContact.getString(1);

                        temp = new String[3];
                        temp[0] = cursorContact.getString(2);
                        temp[1] = cid2;

                        temp[2] = cursorContact.getString(3);
                        contactIdAddrMap.put(phoneValue, temp);
                    }
                    cursorContact.close();
                }

                // 查询分组成员的电话号码
                categoryContacts = new ArrayList();
                cursorContact = resolver.query(Data.CONTENT_URI,
                        new String[] { Data._ID, Phone.NORMALIZED_NUMBER, Data.RAW_CONTACT_ID },
                        Data.RAW_CONTACT_ID + inStr.toString() + " and " + Data.MIMETYPE + "='"
                        + Phone.CONTENT_ITEM_TYPE + "'", null, null);

                if (cursorContact != null) {
                    while (cursorContact.moveToNext()) {
                        // Column 1 is Phone.NORMALIZED_NUMBER, which is still passed through
                        // normalizeNumber; column 2 is the raw contact id that keys
                        // contactIdAddrMap.
                        firstNumber = cursorContact.getString(1);
                        String indexKeyStr = cursorContact.getString(2);
                        firstNumber = normalizeNumber(firstNumber);

                        boolean status = RingtoneUtil.isMobileNumber(firstNumber);
                        if (firstNumber != null) {

                            // The model's setters serve as slots here: phone holds the raw contact
                            // id, company the number, address the name, email the contact id and
                            // department the custom ringtone, while selected marks a mobile
                            // number.
                            contact = new ContactModel();
                            contact.setPhone(indexKeyStr);
                            contact.setCompany(firstNumber);

                            temp = (String[]) contactIdAddrMap.get(indexKeyStr);

                            contact.setAddress(temp[0]);

                            contact.setEmail(temp[1]);

                            contact.setDepartment(temp[2]);

                            contact.setSelected(status);
                            categoryContacts.add(contact);

                            if (temp[1] != null)
                                "".equals(temp[1]);

                        }
                    }
                    cursorContact.close();
                }
                // count sums members across all groups for the log line below.
                if (categoryContacts != null) {
                    count = count + categoryContacts.size();
                }
                contactGroup.setContacts(categoryContacts);
            }
        }

        System.out.println("\u603b\u6570\u636e\u4e2a\u6570 count = " + count);
        return groupCategories;
    }

    /**
     * Loader for API levels below 9. It reads every phone row with a non-empty number and sorts
     * the result in memory with ContactNameComparator, because this query requests no sort column.
     */
    private List loadLegacyContacts() {
        List contacts = new ArrayList();
        String[] contactPower = null;
        contactPower = new String[] { Phone._ID,
                Phone.RAW_CONTACT_ID,
                Phone.CONTACT_ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.CUSTOM_RINGTONE
        };
        // The "!=?" with an empty argument drops rows whose number is empty; in SQL, a NULL number
        // also fails that comparison.
        Cursor contactCursor = context.getContentResolver().query(Phone.CONTENT_URI, contactPower,
                "mimetype='vnd.android.cursor.item/phone_v2'" + " AND " + Phone.NUMBER + "!=?", new String[] { "" }, null);

        String newNumber = null;
        boolean status;
        if (contactCursor != null) {
            while (contactCursor.moveToNext()) {
                newNumber = contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
                newNumber = normalizeNumber(newNumber);
                status = RingtoneUtil.isMobileNumber(newNumber);
                if (ringtoneOnly && !status) {
                    continue;
                }
                if (RingtoneUtil.isBlank(newNumber)) {
                    continue;
                }
                String first = contactCursor.getString(contactCursor.getColumnIndex(Phone._ID));
                String second = contactCursor.getString(contactCursor
                        .getColumnIndex(Phone.RAW_CONTACT_ID));
                String third = contactCursor.getString(contactCursor.getColumnIndex(Phone.CONTACT_ID));
                String forth = contactCursor.getString(contactCursor
                        .getColumnIndex(Phone.DISPLAY_NAME));
                // A contact with no display name is listed under its normalized number.
                forth = (forth == null || "".equals(forth) ? newNumber : forth);
                // groupName receives PinyinUtil's conversion of the listed name, uppercased.
                String firstCharacter = PinyinUtil.toPinyin(forth).toUpperCase();

                String custRingtone = contactCursor.getString(contactCursor
                        .getColumnIndex(Phone.CUSTOM_RINGTONE));
                // Uses the same slots as loadGroups, plus name for the data row _ID and groupName
                // for the pinyin.
                ContactModel contact = new ContactModel();
                contact.setName(first);
                contact.setPhone(second);
                contact.setEmail(third);
                contact.setAddress(forth);
                contact.setGroupName(firstCharacter);
                contact.setCompany(newNumber);
                contact.setDepartment(custRingtone);
                contact.setSelected(status);
                contacts.add(contact);

            }
            Collections.sort(contacts, new ContactNameComparator());
            contactCursor.close();
        }

        return contacts;
    }

    /** 获取手机联系人 ***/
    private List loadContacts() {
        // Loader for API 9 and later. The provider sorts by sort_key, so the list keeps cursor
        // order. Values go through the model's named setters rather than the slots the other
        // loaders use.
        final List contacts = new ArrayList();

        String[] projection = new String[] {
                Phone._ID,
                Data.RAW_CONTACT_ID,
                Data.CONTACT_ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.CUSTOM_RINGTONE,
                sortColumn
                };
        final Cursor contactCursor = context.getContentResolver().query(Phone.CONTENT_URI,
                projection,
                "mimetype='vnd.android.cursor.item/phone_v2'" + " AND " + Phone.NUMBER + "!=?", new String[] { "" }, sortColumn);// 排序

        String newNumber = null;
        String first = null;
        String second = null;
        String third = null;
        String forth = null;
        String custRingtone = null;
        String indexKey = null; // 用于拼音或笔画排序
        boolean status = false;
        ContactModel contact = null;

        if (contactCursor != null) {

            while (contactCursor.moveToNext()) {

                newNumber = contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
                newNumber = normalizeNumber(newNumber);

                status = RingtoneUtil.isMobileNumber(newNumber);

                if (RingtoneUtil.isBlank(newNumber)) {
                    continue;
                }

                first = contactCursor.getString(contactCursor.getColumnIndex(Phone._ID));
                second = contactCursor.getString(contactCursor.getColumnIndex(Phone.RAW_CONTACT_ID));
                third = contactCursor.getString(contactCursor.getColumnIndex(Phone.CONTACT_ID));
                forth = contactCursor.getString(contactCursor.getColumnIndex(Phone.DISPLAY_NAME));
                forth = (forth == null || "".equals(forth) ? newNumber : forth);
                custRingtone = contactCursor.getString(contactCursor.getColumnIndex(Phone.CUSTOM_RINGTONE));

                // 获取排序首字母字段
                indexKey = contactCursor.getString(contactCursor.getColumnIndex(sortColumn));
                // An empty or missing sort_key falls back to the listed name, which is the number
                // when the name is empty.
                if (indexKey == null || indexKey.length() == 0) {
                    indexKey = forth;
                }
                contact = new ContactModel();
                contact.setId(first);
                contact.setRawContactsId(second);
                contact.setContactId(third);
                contact.setDisplayName(forth);
                // py is the first character of sort_key, or of the listed name when sort_key is
                // empty, uppercased; for example, "zhang san" gives "Z".
                contact.setPy(indexKey.substring(0, 1).toUpperCase());
                contact.setPhoneNumber(newNumber);
                contact.setCustomRingtone(custRingtone);
                contact.setCMCC(status);
                contacts.add(contact);
            }
            contactCursor.close();
        }
        return contacts;
    }

    private List loadSimContacts() {
        List lc = new ArrayList();
        String newNumber = null;
        String name = null;
        boolean status = false;
        String[] contactSimLoad = new String[] { "name",
                "number" };
        final Cursor simCursor = context.getContentResolver().query(
                Uri.parse("content://icc/adn"),
                contactSimLoad, null, null, null);

        ContactModel contact = null;
        if (simCursor != null) {
            while (simCursor.moveToNext()) {
                newNumber = simCursor.getString(simCursor.getColumnIndex("number"));

                newNumber = normalizeNumber(newNumber);

                status = RingtoneUtil.isMobileNumber(newNumber);

                if (ringtoneOnly && !status) {
                    continue;
                }

                // Only a null number is skipped; a number with no digits normalizes to "" and is
                // kept.
                if (newNumber == null) {
                    continue;
                }

                name = simCursor.getString(simCursor.getColumnIndex("name"));

                // Uses the same slots as loadGroups: address holds the SIM name, company the
                // number and selected the mobile flag.
                contact = new ContactModel();
                contact.setAddress(name);
                contact.setCompany(newNumber);
                contact.setSelected(status);
                lc.add(contact);
            }

            simCursor.close();

        }
        return lc;
    }

}
