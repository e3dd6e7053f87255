package com.ixbenia.miguring.activity.cover;

/**
 * Callbacks from the cover. The three click handlers return a boolean to their caller.
 */
public interface CoverClickListener {
	
	/**更多
	 */
	public boolean moreInfoOnClick();
	
	/**收听
	 */
	public boolean listenOnClick();
	
	/**下载
	 */
	public boolean downloadOnClick();
	
	/**更新图片尺寸*/
	public void onSizeChangedOver();
	
	/**折叠动画结束*/
	public void foldUpFinish();
	
	/**更新关闭次数
	 * @param count
	 */
	public void updateCloseCount(int count);
}
