/*
 * Holds the table name constants that the adapters pass to their queries; for example, the media
 * table, ORDER_NORIFICATION and TOP_LIST back the three adapters here.
 */
package com.ixbenia.miguring.db;

public class MiguringDBTables {
	/**
	 * 我的排行榜表
	 */
	public static final String TABLE_NAME_CHART_MAIN = "CHART_MAIN";
	
	/**
	 * 排行榜条目表
	 */
	public static final String TABLE_NAME_TOP_LIST = "TOP_LIST";
	
	/**
	 * 排行榜详情表
	 */
	public static final String TABLE_NAME_CHART_DETAIL = "CHART_DETAIL";
	
	/**
	 * 下载记录信息
	 */
	public static final String TABLE_NAME_DOWNlOAD_MAIN = "DOWNLOAD_MAIN";
	
	/**
	 * 标签表
	 */
	public static final String TABLE_NAME_TAG_LIST = "TAG_LIST";
	
	/**
	 * 上传信息表
	 */
	public static final String TABLE_NAME_UPLOAD_DATA = "UPLOAD_DATA";
	
	/**
	 * 媒体表
	 */
	public static final String TABLE_NAME_MEDIA = "media_table";
	
	
	/**
	 * 定制提醒表
	 */
	public static final String TABLE_NAME_ORDER_NORIFICATION = "ORDER_NORIFICATION";
	
}
