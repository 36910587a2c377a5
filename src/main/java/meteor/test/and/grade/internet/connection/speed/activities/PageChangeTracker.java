/*
 * ViewPager listener that reports a screen view to Analytics each time a page is selected; only
 * the selection callback does any work.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.support.v4.view.ViewPager;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class PageChangeTracker implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    PageChangeTracker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Pages 0, 1 and 2 map to the speed test, map and history screen names. Any other position
        // is ignored, so a new page needs its own case here to be tracked.
        switch (position) {
            case 0:
                Analytics.INSTANCE.trackScreen("SpeedtestFragment");
                return;
            case 1:
                Analytics.INSTANCE.trackScreen("MapFragment");
                return;
            case 2:
                Analytics.INSTANCE.trackScreen("HistoryFragment");
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
