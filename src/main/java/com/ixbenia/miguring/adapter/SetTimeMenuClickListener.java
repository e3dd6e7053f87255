/*
 * Click listener that forwards a click to openItemMenu on the owning adapter's context; that
 * context must be a CRBTListSetTimeActivity, otherwise the cast throws ClassCastException.
 */
package com.ixbenia.miguring.adapter;

import android.view.View;

import com.ixbenia.miguring.activity.CRBTListSetTimeActivity;

/**
 * 设置时间菜单点击监听器
 */
final class SetTimeMenuClickListener implements View.OnClickListener {

    /** 适配器 */
    private RingToneListAdapter owner;

    /**
     * 构造函数
     * 
     * @param owner
     *            铃音列表适配器
     */
    SetTimeMenuClickListener(RingToneListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {

        ((CRBTListSetTimeActivity) owner.context).openItemMenu(view);
    }

}
