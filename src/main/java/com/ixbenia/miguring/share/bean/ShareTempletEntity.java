/*
 * Describes a share template with a result code, message, picture URL, title, content, target URL
 * and bitmap, and can hold a list of nested templates tagged by keyURL. searchTempletEntity picks
 * the nested template matching a key, and downloadImg passes this template's picture URL and each
 * nested one's to the downloader before shutting it down.
 */
package com.ixbenia.miguring.share.bean;

import android.graphics.Bitmap;

import com.ixbenia.miguring.share.download.DefaultCallback;
import com.ixbenia.miguring.share.download.ExecutorDownLoadReactor;

import java.util.List;

public class ShareTempletEntity {
	public int result;
	public String msg;
	public String picurl = "";
	public String tile = "";
	public String content = "";
	public String tragetUrl = "";

	public Bitmap bm;
	// 关键字
	public String keyURL;

	public List<ShareTempletEntity> specificTemplet;

	@Override
	public String toString() {
		return "ShareTempletEntity [result=" + result + ", msg=" + msg + ", picurl=" + picurl + ", tile=" + tile
				+ ", content=" + content + ", tragetUrl=" + tragetUrl + ", bm=" + bm + "]";
	}
	
	/**
	 * Returns the first nested template whose keyURL equals the argument, skipping null entries; a
	 * null key, a null list or no match returns this template itself, so the result is never null.
	 */
	public ShareTempletEntity searchTempletEntity(String keyURL){
		ShareTempletEntity rEntity = this;
		if(specificTemplet != null && keyURL != null){
			for(int i= 0;i<specificTemplet.size();i++){
				ShareTempletEntity entity = specificTemplet.get(i);
				if(entity != null && keyURL.equals(entity.keyURL)){
					rEntity = entity;
					break;
				}
			}
		}
		return rEntity;
	}
	
	/**
	 * 下载本模板及各具体模板的图片
	 */
	public void downloadImg(){
		ExecutorDownLoadReactor.execute(this.picurl, new DefaultCallback());
		if(specificTemplet != null){
			for(int i= 0;i<specificTemplet.size();i++){
				ExecutorDownLoadReactor.execute(specificTemplet.get(i).picurl, new DefaultCallback());
			}
			// Shutdown is called in both branches, and only after every picture URL has been
			// passed to execute.
			ExecutorDownLoadReactor.shutdown();
		}else{
			ExecutorDownLoadReactor.shutdown();
		}
	}

}
