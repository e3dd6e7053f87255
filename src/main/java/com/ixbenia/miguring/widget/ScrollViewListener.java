/*
 * Callback receiving a MyScrollView's new and previous scroll offsets.
 */
package com.ixbenia.miguring.widget;

public interface ScrollViewListener {  
	  
    void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);  
  
}
