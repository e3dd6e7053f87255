// Stand-in for the Sina Weibo share SDK (not served by any registry): a web page.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

	public String defaultText;
}
