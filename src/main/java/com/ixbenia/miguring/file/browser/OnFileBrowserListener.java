package com.ixbenia.miguring.file.browser;

/**
 * 用于处理点击事件回调方法
 * 
 */
public interface OnFileBrowserListener {
	/** 点击文件夹，返回文件夹路径 */
	public void onDirItemClick(String path);

	/** 点击文件，返回文件路径 */
	public void onFileItemClick(String path);

}
