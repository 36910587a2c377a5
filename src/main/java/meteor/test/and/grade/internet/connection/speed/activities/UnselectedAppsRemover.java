/*
 * Drops from the activity every app ranking that the user did not select, by checking each ranking
 * in appRankings against selectedAppRankings.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.results.AppRanking;

final class UnselectedAppsRemover
    implements Runnable
{

    UnselectedAppsRemover(AppChooserActivity appchooseractivity)
    {
        activity = appchooseractivity;
    }

    @Override
    public final void run()
    {
        // Iterate over a copy, since the list may change while handling unselected rankings
        for (AppRanking appranking : new ArrayList<>(activity.appRankings))
        {
            // contains relies on AppRanking equality, so duplicates of a selected ranking are kept
            // too.
            if (!activity.selectedAppRankings.contains(appranking))
            {
                // Removal goes through the activity's static helper, which is handed both the
                // activity and the ranking to drop.
                AppChooserActivity.removeRanking(activity, appranking);
            }
        }
    }

    final AppChooserActivity activity;
}
