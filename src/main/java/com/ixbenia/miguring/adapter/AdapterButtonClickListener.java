/*
 * Shared click listener for the ring-tone expandable list that dispatches on the clicked view's
 * id. Arrow and ring-tone icon clicks read the group and child positions that the adapter stored
 * as view tags under the R.string.close and R.string.delete keys, then call into whichever
 * activity owns the adapter.
 */
package com.ixbenia.miguring.adapter;

import android.view.View;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.ChangeCRBTActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.util.ActivityLauncher;

/**
 * 铃音下拉列表按钮点击事件
 */
final class AdapterButtonClickListener implements View.OnClickListener {

    /** 下拉铃音列表adapter */
    private RingToneExpandableAdapter adapter;

    /**
     * 构造函数
     * 
     * @param adapter
     *            下拉铃音列表adapter
     */
    AdapterButtonClickListener(RingToneExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {

        if (view.getId() == R.id.ivArrow) {
            // Precondition: the adapter must have tagged this view with Integer positions under
            // both keys, otherwise unboxing fails.
            int groupPosition = (Integer) view.getTag(R.string.close);
            int childs = (Integer) view.getTag(R.string.delete);
            if (adapter.context instanceof MyRingMainActivity) {
                ((MyRingMainActivity) adapter.context).animateToneMove(view, groupPosition,
                        childs);
            } else if (adapter.context instanceof ChangeCRBTActivity) {
                ((ChangeCRBTActivity) adapter.context).startMoveAnimation(view, groupPosition,
                        childs);
            }

        } else if (view.getId() == R.id.ringtone_list_first_btn) {
            // The add button reacts only inside MyRingMainActivity, where it opens the next screen
            // through the parent activity.
            if (adapter.context instanceof MyRingMainActivity) {
                ((MyRingMainActivity) adapter.context).getParent();
                ((MyRingMainActivity) adapter.context).updateBackButton();
                ActivityLauncher
                        .openActivity(((MyRingMainActivity) adapter.context).getParent(), 6,
                                null, 360, null);
            }
        }

        else if (view.getId() == R.id.ivRingToneIcon) {

            int groupPosition = (Integer) view.getTag(R.string.close);
            int childs = (Integer) view.getTag(R.string.delete);
            // Icon taps play a tone only in MyRingMainActivity and do nothing in other contexts.
            if (adapter.context instanceof MyRingMainActivity) {
                ((MyRingMainActivity) adapter.context).playChildTone(groupPosition, childs);
            }
        }
    }
}
