/*
 * Supplies the three pages of the main pager: speed test, map and history. Page titles are read
 * from string resources when the adapter is built, and each fragment is created with its own
 * index.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.speedtest.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.speedtest.MapFragment2;
import meteor.test.and.grade.internet.connection.speed.speedtest.SpeedTestFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Resolved through Application.getAppContext at construction, so the adapter must be created
     * after Application.onCreate. The order matches the indices in getItem.
     */
    private String[] titles = new String[]{Application.getAppContext().getString(R.string.speedtest),
            Application.getAppContext().getString(R.string.map),
            Application.getAppContext().getString(R.string.history)};

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        // Must match the length of titles and the cases in getItem.
        return 3;
    }

    @Override
    public final Fragment getItem(int index) {
        switch (index) {
            case 0:
                return SpeedTestFragment.newInstance(index);
            case 1:
                return MapFragment2.newInstance(index);
            case 2:
                return HistoryFragment.newInstance(index);
            // Not reached for positions within getCount; it falls back to the speed test page with
            // index 0.
            default:
                return SpeedTestFragment.newInstance(0);
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // A position outside 0–2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
