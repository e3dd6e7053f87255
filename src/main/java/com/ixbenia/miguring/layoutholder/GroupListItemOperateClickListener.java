/*
 * Callback for clicks in grouped list rows, identified by group and child position.
 */
package com.ixbenia.miguring.layoutholder;

import android.view.View;

public interface GroupListItemOperateClickListener extends MediaOperateType{
	void viewOnClick(View contentView, View v, int groupPosition, int childPosition, int operateType);
}
