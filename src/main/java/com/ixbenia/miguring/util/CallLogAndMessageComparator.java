/*
 * Orders call log records and several message record types together by their timestamps, newest
 * first, so that a mixed list sorts into one timeline.
 */
package com.ixbenia.miguring.util;

import com.ixbenia.miguring.model.CallLogRecord;
import com.ixbenia.miguring.model.MessageComment;
import com.ixbenia.miguring.model.MessageLikeOrListenSongRecord;
import com.ixbenia.miguring.model.MessageLikeUserRecord;
import com.ixbenia.miguring.model.MessageOrder;

import java.util.Comparator;

public class CallLogAndMessageComparator implements Comparator<Object>{

	@Override
	public int compare(Object lhs, Object rhs) {
		long l1 = getTime(lhs);
		long l2 = getTime(rhs);
		// Larger times sort first; for example, times 200 and 100 give -1, which places 200 ahead.
		if(l1 > l2) return -1;
		else if(l1 < l2) return 1;
		else return 0;
	}
	
	/**
	 * Objects of any other type, and MessageOrder entries whose order time MiguRingUtils.isEmpty
	 * reports as empty, get 0 and sort after any positive time; a non-numeric order time throws
	 * NumberFormatException from parseLong.
	 */
	private long getTime(Object obj){
		long time = 0L;
		if(obj instanceof CallLogRecord){
			time = ((CallLogRecord)obj).getDateMill();
		}else if(obj instanceof MessageComment){
			time = ((MessageComment)obj).getCreateTime();
		}else if(obj instanceof MessageLikeUserRecord){
			time = ((MessageLikeUserRecord)obj).getCreateTime();
		}else if(obj instanceof MessageLikeOrListenSongRecord){
			time = ((MessageLikeOrListenSongRecord)obj).getCreateTime();
		}else if(obj instanceof MessageOrder){
			String timeStr = ((MessageOrder)obj).getOrderTime();
			if(!MiguRingUtils.isEmpty(timeStr)){
				time = Long.parseLong(timeStr);
			}
		}
		
		return time;
	}

}
