/*
 * Callback for list item clicks, receiving the parent row, the clicked view, the position and the
 * operation type.
 */
package com.ixbenia.miguring.layoutholder;

import android.view.View;

/**
 * 列表控件点击事件监听，用于回调通知相应的上次处理
 */
public interface DiyCommonClinckListener extends MediaOperateType {

    public void viewOnClick(View parent, View view, int position, int type);

}
