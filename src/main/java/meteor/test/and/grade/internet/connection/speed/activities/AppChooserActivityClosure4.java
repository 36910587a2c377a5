package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class AppChooserActivityClosure4
    implements android.view.View.OnClickListener
{

    AppChooserActivityClosure4(AppChooserActivity appchooseractivity)
    {
        activity = appchooseractivity;
    }

    @Override
    public final void onClick(View view)
    {
        Analytics.INSTANCE.trackEvent("AppChooserActivity", "Test app performance", "", -1L);
        AppChooserActivity.access$3300(activity);
    }

    final AppChooserActivity activity;
}
