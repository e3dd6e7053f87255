/*
 * Timer step for auto-play: each run advances the given AutoSwitchView by one page and then posts
 * itself again after that view's delay, so the cycle goes on until its callbacks are removed or a
 * touch is in progress.
 */
package com.ixbenia.miguring.widget.loopview;

import com.ixbenia.miguring.util.MiguRingUtils;

public class AutoSwitchRunnable implements Runnable {

    private AutoSwitchView mAutoSwitchView = null;

    public AutoSwitchRunnable(AutoSwitchView switchView) {
        this.mAutoSwitchView = switchView;
    }

    @Override
    public void run() {
        // While a finger is down, the run neither advances nor reposts, so the chain ends;
        // AutoSwitchView starts it again on touch up or cancel.
        if (mAutoSwitchView != null && !mAutoSwitchView.isInTouch) {
            MiguRingUtils.print("AutoSwitchRunnable run showNextView");
            mAutoSwitchView.showNextView();
            mAutoSwitchView.postDelayed(mAutoSwitchView.mSwitchRunnable, mAutoSwitchView.mSwitchDelayTime);
        }
    }
}
