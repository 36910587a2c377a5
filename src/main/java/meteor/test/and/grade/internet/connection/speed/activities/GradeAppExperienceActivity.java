/*
 * Shows a horizontally paged set of app-performance cards, one per entry from
 * AppPerformanceConfig.getSortedPerformances, opening on the index passed in the launching intent.
 * onCreate sets up the toolbar and pager, loads the shared experiences list, then refreshes the
 * adapter so getCount and getItem read it. Each page change is sent to Analytics with the selected
 * entry's requirements name. onResume measures the toolbar height once, after layout, into a
 * static field.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.results.AppRanking;
import meteor.test.and.grade.internet.connection.speed.results.performance.AppPerformanceConfig;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.utils.ViewUtils;
import meteor.test.and.grade.internet.connection.speed.speedtest.ExperienceFragment;

public class GradeAppExperienceActivity extends BaseActivity {

    private Toolbar toolbar;
    private ViewPager pager;
    private List<AppRanking> experiences;
    private ViewGroup appExperienceLayout;
    /**
     * -1 means not yet measured; because the field is static, once one instance stores a height,
     * later instances skip the measurement.
     */
    private static float toolbarHeight = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window features must be requested before setContentView adds content, otherwise the
            // platform throws, so this block has to stay above it.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            ActivityCompat.postponeEnterTransition(this);
        }

        setContentView(R.layout.activity_grade_app_experience);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.toolbar_grade_app_experience);

        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is attached while experiences is still null, so getCount returns 0 until the
        // list is loaded below.
        final PerformancePagerAdapter pagerAdapter = new PerformancePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // A null or empty list skips tracking; a position past the list end is caught
                    // below and logged instead of crashing.
                    if (experiences != null && !experiences.isEmpty()) {
                        Analytics.INSTANCE.trackEvent(GradeAppExperienceActivity.class.getSimpleName(), "Scrolled to view performance", experiences.get(position).requirements.name, position);
                    }
                } catch (IndexOutOfBoundsException e) {
                    ErrorLogger.logException(e);
                }
            }
        });
        // Equal side padding plus a negative page margin of twice that padding pulls adjacent
        // pages inward, and disabling clipping lets them draw inside the padded edges as previews.
        pager.setClipToPadding(false);
        int pagerPadding = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        ViewUtils.setPadding(pager, pagerPadding, 0, pagerPadding, 0);
        pager.setPageMargin(-2 * pagerPadding);

        experiences = AppPerformanceConfig.getSortedPerformances(this);
        // The limit equals the list size, so every page's fragment stays alive; with 5 entries, up
        // to 5 pages on each side are retained rather than rebuilt.
        pager.setOffscreenPageLimit(experiences.size());
        // Needed because the list was loaded after the adapter was set, and the pager otherwise
        // keeps its old count of 0.
        pagerAdapter.notifyDataSetChanged();

        Intent data = getIntent();
        // Index of the page to open first, from the extra "extra_item_nr"; defaults to 0 with no
        // intent or no extra.
        final int startPosition = data != null ? data.getIntExtra("extra_item_nr", 0) : 0;
        pager.setCurrentItem(startPosition);

        appExperienceLayout = (ViewGroup) findViewById(R.id.activity_app_experience);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home arrow follows the same path as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measures the toolbar height once, after the layout has been drawn
        if (appExperienceLayout != null && toolbarHeight == -1) {
            appExperienceLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener on its first call means the height is read
                            // once, after the toolbar has a real size instead of 0.
                            appExperienceLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            toolbarHeight = toolbar.getHeight();
                        }
                    });
        }
    }

    /**
     * Reads the enclosing activity's experiences list, so its count and pages change only when
     * that field is reassigned and notifyDataSetChanged is called.
     */
    private final class PerformancePagerAdapter extends FragmentStatePagerAdapter {

        public PerformancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its entry's requirements plus its own position.
            return ExperienceFragment.newInstance(experiences.get(position).requirements,  position);
        }

        @Override
        public int getCount() {
            return experiences == null ? 0 : experiences.size();
        }
    }
}
