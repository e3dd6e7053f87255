/*
 * Wraps a query cursor and reads every row once at construction. For each row it records the start
 * letter of SORT_PINYIN and the row order, collects the FILE_PATH values, and builds a map from
 * each start letter to the row where it first begins. Every navigation method routes through
 * moveToPosition, which keeps this wrapper's own position and moves the wrapped cursor to the row
 * order stored in that position's entry.
 */
package com.ixbenia.miguring.contentProvider;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.SortEntry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PYSortCursor extends CursorWrapper{
	public static String ACTIVITY_TAG = "PYSortCursor";
	private ArrayList<SortEntry> sortList = new ArrayList<SortEntry>();
	private Map<String, Integer> letterStartMap = new HashMap<String, Integer>();
	private Set<String> filePathSet = new HashSet<String>();
	/**
	 * The same cursor passed to super, kept so it can be moved directly.
	 */
	private Cursor mCursor;
	
	/**
	 * The current position of this cursor.
	 */
	private int position = -1;
	
	public PYSortCursor(Cursor cursor) {
		super(cursor);
		mCursor = cursor;
		Collator.getInstance(Locale.CHINA);
		if(mCursor == null){
			return;
		}
		// Both columns must be present in the result, or getColumnIndexOrThrow throws
		// IllegalArgumentException.
		int colIndex = mCursor.getColumnIndexOrThrow("SORT_PINYIN");
		int colIndex1 = mCursor.getColumnIndexOrThrow("FILE_PATH");
		if(mCursor.moveToFirst()){
			int i=0;
			while(!mCursor.isAfterLast()){
				String key = mCursor.getString(colIndex);
				String filePath = mCursor.getString(colIndex1);
				SortEntry sEntry = new SortEntry();
				sEntry.setKey(key);
				// Rows with an empty pinyin key are filed under "#".
				if(MiguRingUtils.isEmpty(key)){
					sEntry.setStartLetter("#");
				}else{
					String dh = String.valueOf(key.charAt(0));
					sEntry.setStartLetter(dh);
				}
				sEntry.setOrder(i);
				sortList.add(sEntry);
				filePathSet.add(filePath);
				mCursor.moveToNext();
				i++;
			}
		}
		computeFirstPosition();
	}
	
	// Records the first row position of each start letter
	private void computeFirstPosition(){
		String key = null;
		String dh = null;
		SortEntry sEntry = null;
		int i=0;
		while(i<sortList.size()){
			sEntry = sortList.get(i);
			dh = sEntry.getStartLetter();
			// A letter is stored only when it differs, ignoring case, from the previous row's
			// letter. With letters a, B, b the map gets a at 0 and B at 1, and a letter that
			// recurs after a gap overwrites its earlier start.
			if(key == null || key.compareToIgnoreCase(dh) != 0){
				letterStartMap.put(dh, sEntry.getOrder());
			}
			key = dh;
			i++;
		}
	}

	@Override
	public boolean moveToPosition(int position) {
		if(position>=0&&position<sortList.size()){
			this.position = position;
			int newPosition = sortList.get(position).getOrder();
			return mCursor.moveToPosition(newPosition);
		}else{
			// Out-of-range positions clamp to -1 or to the count, meaning before first or after
			// last, where the wrapped cursor's move returns false.
			if(position<0){
				this.position = -1;
			}
			
			if(position>=sortList.size()){
				this.position = sortList.size();
			}
		}
		
		return mCursor.moveToPosition(this.position);
	}
	
	public ArrayList<SortEntry> getSortList(){
		return sortList;
	}
	
	public Map<String, Integer> getLetterStartMap(){
		return letterStartMap;
	}
	
	public Set<String> getFilePathSet(){
		return filePathSet;
	}
	
	
	
		@Override
	public int getPosition() {
		return position;
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(position+offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount()-1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(position+1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(position-1);
	}
}
