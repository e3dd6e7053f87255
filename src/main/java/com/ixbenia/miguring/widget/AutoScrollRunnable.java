/*
 * Background loop that asks the banner's handler to turn the page every 3 seconds, unless the user
 * scrolled during that interval.
 */
package com.ixbenia.miguring.widget;

final class AutoScrollRunnable implements Runnable {
    private AdBanner banner;

    AutoScrollRunnable(AdBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void run() {
        // 当Banner没有被销毁时就一直执行
        while (!banner.stopped) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A user scroll costs one tick: the flag is cleared here, so the following interval
            // can turn the page again.
            if (!banner.userScrolling) {
                banner.handler.sendEmptyMessage(0x1111);
            } else {
                // 用户滑动过，放弃此次翻页
                banner.userScrolling = false;
            }
        }
    }
}
