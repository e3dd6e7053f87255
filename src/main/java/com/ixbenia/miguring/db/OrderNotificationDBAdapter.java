/*
 * Persists "order notification" messages, each row flattening a MessageModel and its MessageOrder
 * content into one record. insertData writes one message and insertListData repeats it until the
 * first failure. queryAllData and queryDataOfPhoneNumber rebuild the same two-level model from
 * rows. queryFriendsOrderToneInfo groups all stored orders by the message creator's phone number,
 * and queryNewestFriendsOrderPhonenumber reads the creator of the highest _id row. The delete
 * methods clear rows for one order phone or the whole table.
 */
package com.ixbenia.miguring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.MessageModel;
import com.ixbenia.miguring.model.MessageOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderNotificationDBAdapter extends AbstractDbAdapter implements MiguringBaseColumns {
	/**
	 * Shared projection for the full-row queries; values are read back by column name, so the
	 * order here does not affect the mapping.
	 */
	private String[] colums = new String[] { 
			ID, MESSAGE_ID, MESSAGE_CREATER_PHONE_NUMBER, MESSAGE_RECEIVER_PHONE_NUMBER, 
			PHONE_NUMBER, CRBT_ID, ORDER_TIME,TONE_TYPE, TONE_NAME, 
			SINGER_NAME, LISTEN_URL, FULL_SONG_LISTEN_URL, ORDER_FROM
			};
	public OrderNotificationDBAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 插入定制提醒数据
	 * 
	 * @param messageModel
	 * @return
	 */
	public boolean insertData(MessageModel messageModel) {
		boolean returnBoolean = false;
		ContentValues initialValues = new ContentValues();
		// The message content must be a MessageOrder, otherwise the cast throws; a null content
		// inserts nothing and returns false.
		MessageOrder messageOrder = (MessageOrder) messageModel.getMessageContent();
		if (messageOrder != null) {
			// PHONE_NUMBER holds the order phone from the content, which is the column
			// queryDataOfPhoneNumber and deleteDataOfPhoneNumber match on.
			initialValues.put(PHONE_NUMBER, messageOrder.getOrderPhone());
			initialValues.put(CRBT_ID, messageOrder.getCrbtId());
			initialValues.put(ORDER_TIME, messageOrder.getOrderTime());
			initialValues.put(TONE_TYPE, messageOrder.getToneType());
			initialValues.put(TONE_NAME, messageOrder.getToneName());
			initialValues.put(SINGER_NAME, messageOrder.getSingerName());
			initialValues.put(LISTEN_URL, messageOrder.getListenUrl());
			initialValues.put(FULL_SONG_LISTEN_URL, messageOrder.getFullSongListenUrl());
			initialValues.put(ORDER_FROM, messageOrder.getOrderFrom());

			initialValues.put(MESSAGE_ID, messageModel.getMessageId());
			initialValues.put(MESSAGE_CREATER_PHONE_NUMBER, messageModel.getCreatePhoneNumber());
			initialValues.put(MESSAGE_RECEIVER_PHONE_NUMBER, messageModel.getReciverPhoneNumber());
			// Success is taken as a returned row id above zero.
			returnBoolean = mDb.insert(MiguringDBTables.TABLE_NAME_ORDER_NORIFICATION, ID, initialValues) > 0;
		}
		return returnBoolean;
	}
	
	/**
	 * 插入定制提醒数据列表
	 * 
	 * @param modelList
	 * @return
	 */
	public boolean insertListData(List<MessageModel> modelList) {
		boolean returnBoolean = false;
		// Rows are inserted one by one with no rollback: for three models where the second fails,
		// the first stays inserted, the third is never tried and the result is false. An empty
		// list returns false.
		for(MessageModel messageModel : modelList){
			returnBoolean = insertData(messageModel);
			if(!returnBoolean){
				break;
			}
		}
		return returnBoolean;
	}
	/**
	 * 从数据库删除用户电话号码为phoneNumber 的所有记录
	 * 
	 * @return
	 */
	public boolean deleteDataOfPhoneNumber(String phoneNumber) {
		// Matches the order phone column, not the creator or receiver phone numbers.
		return mDb.delete(MiguringDBTables.TABLE_NAME_ORDER_NORIFICATION, PHONE_NUMBER + "=?", new String[] { phoneNumber }) > 0;
	}
	/**
	 * 删除该表的所有数据
	 * 
	 * @return
	 */
	public boolean deleteAllData() {
		// Returns false when the table was already empty, since no row was removed.
		return mDb.delete(MiguringDBTables.TABLE_NAME_ORDER_NORIFICATION, null, null) > 0;
	}
	
	
	/**
	 * 从数据库里查询用户电话号码为 phoneNumber 的所有记录
	 * 
	 * @return
	 */
	public List<MessageModel> queryDataOfPhoneNumber(String phoneNumber) {
		// Always returns a list, empty when no row matches, never null.
		List<MessageModel> listData = new ArrayList<MessageModel>();
		Cursor mCursor = mDb.query(MiguringDBTables.TABLE_NAME_ORDER_NORIFICATION, colums, PHONE_NUMBER + "=?", new String[]{phoneNumber}, null, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					// Each row yields a MessageModel for the message fields and a nested
					// MessageOrder for the order fields, mirroring how insertData split them.
					MessageModel messageModel = new MessageModel();
					messageModel.setMessageId(mCursor.getString(mCursor.getColumnIndex(MESSAGE_ID)));
					messageModel.setCreatePhoneNumber(mCursor.getString(mCursor.getColumnIndex(MESSAGE_CREATER_PHONE_NUMBER)));
					messageModel.setReciverPhoneNumber(mCursor.getString(mCursor.getColumnIndex(MESSAGE_RECEIVER_PHONE_NUMBER)));
					
					MessageOrder model = new MessageOrder();
					model.setOrderPhone(mCursor.getString(mCursor.getColumnIndex(PHONE_NUMBER)));
					model.setCrbtId(mCursor.getString(mCursor.getColumnIndex(CRBT_ID)));
					model.setOrderTime(mCursor.getString(mCursor.getColumnIndex(ORDER_TIME)));
					model.setToneType(mCursor.getString(mCursor.getColumnIndex(TONE_TYPE)));
					model.setToneName(mCursor.getString(mCursor.getColumnIndex(TONE_NAME)));
					model.setSingerName(mCursor.getString(mCursor.getColumnIndex(SINGER_NAME)));
					model.setListenUrl(mCursor.getString(mCursor.getColumnIndex(LISTEN_URL)));
					model.setFullSongListenUrl(mCursor.getString(mCursor.getColumnIndex(FULL_SONG_LISTEN_URL)));
					model.setOrderFrom(mCursor.getString(mCursor.getColumnIndex(ORDER_FROM)));
					messageModel.setMessageContent(model);
					listData.add(messageModel);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return listData;
	}

	
	/**
	 * 查询所有定制提醒的数据
	 * @return
	 */
	public List<MessageModel> queryAllData() {
		List<MessageModel> listData = new ArrayList<MessageModel>();
		Cursor mCursor = mDb.query(MiguringDBTables.TABLE_NAME_ORDER_NORIFICATION, colums, null, null, null, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					MessageModel messageModel = new MessageModel();
					messageModel.setMessageId(mCursor.getString(mCursor.getColumnIndex(MESSAGE_ID)));
					messageModel.setCreatePhoneNumber(mCursor.getString(mCursor.getColumnIndex(MESSAGE_CREATER_PHONE_NUMBER)));
					messageModel.setReciverPhoneNumber(mCursor.getString(mCursor.getColumnIndex(MESSAGE_RECEIVER_PHONE_NUMBER)));
					
					MessageOrder model = new MessageOrder();
					model.setOrderPhone(mCursor.getString(mCursor.getColumnIndex(PHONE_NUMBER)));
					model.setCrbtId(mCursor.getString(mCursor.getColumnIndex(CRBT_ID)));
					model.setOrderTime(mCursor.getString(mCursor.getColumnIndex(ORDER_TIME)));
					model.setToneType(mCursor.getString(mCursor.getColumnIndex(TONE_TYPE)));
					model.setToneName(mCursor.getString(mCursor.getColumnIndex(TONE_NAME)));
					model.setSingerName(mCursor.getString(mCursor.getColumnIndex(SINGER_NAME)));
					model.setListenUrl(mCursor.getString(mCursor.getColumnIndex(LISTEN_URL)));
					model.setFullSongListenUrl(mCursor.getString(mCursor.getColumnIndex(FULL_SONG_LISTEN_URL)));
					model.setOrderFrom(mCursor.getString(mCursor.getColumnIndex(ORDER_FROM)));
					messageModel.setMessageContent(model);
					listData.add(messageModel);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return listData;
	}
	
	/***
	 * 查询 所有 好友的 定制信息.
	 * @return Map : key 为 好友电话号码.
	 */
	public Map<String, Set<MessageOrder>> queryFriendsOrderToneInfo() {
		Map<String, Set<MessageOrder>> returnData = new HashMap<String, Set<MessageOrder>>();
		// Builds on the full read, so every stored row takes part in the grouping.
		List<MessageModel> listData = queryAllData();
		int size = (listData == null ? 0 : listData.size());
		for(int i = 0; i < size; i++){
			MessageModel model = listData.get(i);
			// Groups by creator phone number: rows from A, A and B give {A: {o1, o2}, B: {o3}}.
			// Whether two orders from the same creator collapse into one depends on MessageOrder's
			// equals and hashCode.
			if(returnData.containsKey(model.getCreatePhoneNumber())){
				Set<MessageOrder> temp = returnData.get(model.getCreatePhoneNumber());
				temp.add((MessageOrder)model.getMessageContent());
				returnData.put(model.getCreatePhoneNumber(), temp);
			} else {
				Set<MessageOrder> temp = new HashSet<MessageOrder>();
				temp.add((MessageOrder)model.getMessageContent());
				returnData.put(model.getCreatePhoneNumber(), temp);
			}
		}
		return returnData;
	}
	
	/***
	 * 查询最新一条定制提醒的创建者电话号码.
	 * @return 电话号码, 无数据时为 null.
	 */
	public String queryNewestFriendsOrderPhonenumber() {
		String newestPhonenumber = null;
		// A narrower local projection that shadows the field, since only the creator phone is
		// needed.
		String[] colums = new String[] { ID, MESSAGE_CREATER_PHONE_NUMBER };
		// Sorting by _id descending puts the most recently inserted row first, so moveToFirst
		// lands on the newest one.
		Cursor mCursor = mDb.query(MiguringDBTables.TABLE_NAME_ORDER_NORIFICATION, colums, null, null, null, null, ID + " DESC");
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				newestPhonenumber = mCursor.getString(mCursor.getColumnIndex(MESSAGE_CREATER_PHONE_NUMBER));
			}
			mCursor.close();
		}
		return newestPhonenumber;
	}
	
}
