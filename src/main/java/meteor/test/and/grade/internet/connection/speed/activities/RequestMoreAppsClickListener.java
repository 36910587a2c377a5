/*
 * Handles the "request more apps" button: it records an analytics event, then opens
 * MessageMonsterActivity with a REQUEST_MORE_APPS extra, using the activity passed in as the
 * launching context.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

final class RequestMoreAppsClickListener
    implements android.view.View.OnClickListener
{

    RequestMoreAppsClickListener(AppChooserActivity appchooseractivity)
    {
        activity = appchooseractivity;
    }

    @Override
    public final void onClick(View view)
    {
        // Category, action, an empty label and a value of -1 are passed as given.
        Analytics.INSTANCE.trackEvent("AppChooserActivity", "Request more apps", "", -1L);
        Intent intent = new Intent(activity, MessageMonsterActivity.class);
        intent.putExtra("REQUEST_MORE_APPS", "REQUEST_MORE_APPS");
        activity.startActivity(intent);
    }

    final AppChooserActivity activity;
}
