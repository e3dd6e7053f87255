/*
 * Integer action codes that row holders send to their listeners; interfaces extending it expose
 * the codes unqualified. All values are distinct and none is 0, the code holders send for unmapped
 * clicks.
 */
package com.ixbenia.miguring.layoutholder;

/**
 * 铃音库操作类型
 */
public interface MediaOperateType {
	/**
	 * The first codes are the small values 1, 2, 4 and 5; the rest lie between 0x0101 and 0x0119.
	 */
	public static final int TYPE_RINGTONE = 1;
	public static final int TYPE_NOTIFICATION = 2;
	public static final int TYPE_ALARM = 4;
	public static final int TYPE_ALERT_TONE = 0x0102;
	public static final int TYPE_CRBT = 0x0101;
	public static final int USER_CLICK = 5;
	public static final int TYPE_GIVE = 0x0103;
	public static final int TYPE_SHARE = 0x0104;
	public static final int TYPE_FULL_SONG = 0x0105;
	public static final int TYPE_PLAY_STOP = 0x0106;
	/** 变更彩铃状态 */
	public static final int TYPE_CHANGE_CRBT_STATUS = 0x0107;
	public static final int TYPE_TONE_DETAIL = 0x0108;
	/** 联系人 */
	public static final int TYPE_CONTACTS = 0x0109;
	
	public static final int TYPE_DELETE = 0x0114;
	public final static int TYPE_UPLOAD_TONE = 0x0117;

	/** 取消 */
	public static final int TYPE_CANCEL = 0x0110;
	public static final int TYPE_DIY_APPLY = 0x0119;
	
	/** 原因 */
	public static final int TYPE_REASON = 0x0115;
	/** 重新审核 */
	public static final int TYPE_RE_AUDIT = 0x0116;
	/** 投票 */
	public static final int TYPE_VOTE = 0x0118;
	
}
