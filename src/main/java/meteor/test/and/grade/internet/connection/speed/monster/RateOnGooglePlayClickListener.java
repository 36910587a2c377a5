/*
 * Click handler that accepts the rating prompt: it dismisses the dialog, logs the choice with the
 * selected rating, and opens this app's store listing through a market URI built from the package
 * name. Only when that activity starts does it log the rating as done and mark it in Preferences.
 * If no app handles the URI it shows a toast instead and nothing is marked.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public final class RateOnGooglePlayClickListener implements View.OnClickListener {
    final RatingView ratingView;

    public RateOnGooglePlayClickListener(RatingView ratingView) {
        this.ratingView = ratingView;
    }

    @Override
    public void onClick(View v) {
        ratingView.dialog.dismiss();
        Analytics.INSTANCE.trackEvent("MonsterRateView", "Monster dialog rate 5 stars", "Go to google play", ratingView.rating);

        Context context = ratingView.context;

        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
            Analytics.INSTANCE.trackEvent("MonsterRateView", "Monster dialog, rate", "User has rated", ratingView.rating);

            Preferences.getInstance().setMonsterDialogRated();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
