/*
 * Carries the title, summary, target URL, image URI and app name of one share; it is Serializable,
 * and the bitmap is transient so serialization leaves it out.
 */
package com.ixbenia.miguring.share.bean.qq;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String summary;
	public String targetUrl;
	public String imageUri;
    public String appName;
    public transient Bitmap bm;
    
    public ShareInfo(String targetUrl,String title){
    	this.targetUrl = targetUrl;
    	this.title = title;
    }

	@Override
	public String toString() {
		return "ShareInfo [title=" + title + ", summary=" + summary + ", targetUrl=" + targetUrl + ", imageUri="
				+ imageUri + ", appName=" + appName + ", bm=" + bm + "]";
	}
    
    
}
