/*
 * A ViewPager that, once started, posts a task to its own message queue. The task advances one
 * page and re-posts itself after interval milliseconds.
 */
package com.jalvelio.adsdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page every interval, from the last page back to the first
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 30000;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last page back to the first. For example, with 3 pages, (2
                // + 1) % 3 = 0. With fewer than two pages the move is skipped, but the timer keeps
                // running.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new interval applies from the next scheduling; a run that is already queued keeps its old
     * delay.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        // Removing the task first keeps repeated starts from queuing two tasks and doubling the
        // pace.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollTask);
    }
}
