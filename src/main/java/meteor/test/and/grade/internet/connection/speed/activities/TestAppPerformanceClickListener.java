/*
 * Handles the "test app performance" button by logging an analytics event and then delegating to
 * the static AppChooserActivity.testAppPerformance with the stored activity.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class TestAppPerformanceClickListener
    implements android.view.View.OnClickListener
{

    TestAppPerformanceClickListener(AppChooserActivity appchooseractivity)
    {
        activity = appchooseractivity;
    }

    @Override
    public final void onClick(View view)
    {
        // Logged before the test starts, so the event is recorded even if the test call fails.
        Analytics.INSTANCE.trackEvent("AppChooserActivity", "Test app performance", "", -1L);
        AppChooserActivity.testAppPerformance(activity);
    }

    final AppChooserActivity activity;
}
