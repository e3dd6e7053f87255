/*
 * Per-row callback receiving row view, clicked view, position and operation code.
 */
package com.ixbenia.miguring.layoutholder;

import android.view.View;

public interface MediaItemOperateListener extends MediaOperateType{
	void viewOnClick(View contentView, View v, int position, int operateType);
}
