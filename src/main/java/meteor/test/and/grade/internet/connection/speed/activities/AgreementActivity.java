/*
 * Shows the data-collection agreement screen, or skips it entirely when the user has already
 * agreed. On a first visit it builds an AgreementPresenter with this activity as host, wires the
 * agree button and the two link-bearing texts to that presenter, and the presenter then calls back
 * into finishToMain or finishToSettings. As a FirstLaunchListener, both onDone and onSkip end in
 * the same hand-off to MainActivity, which finishes this screen.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.agreement.AgreementContract;
import meteor.test.and.grade.internet.connection.speed.agreement.AgreementPresenter;
import meteor.test.and.grade.internet.connection.speed.firstlaunch.FirstLaunchContract;
import meteor.test.and.grade.internet.connection.speed.firstlaunch.FirstLaunchPresenter;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;
import meteor.test.and.grade.internet.connection.speed.utils.LinkSpanHelper;

public class AgreementActivity extends BaseActivity implements AgreementContract.AgreementHost, FirstLaunchContract.FirstLaunchListener {

	/**
	 * Assigned only on the not-yet-agreed path in onCreate, so it stays null when the early return
	 * is taken; only the click handlers set up after its assignment use it.
	 */
	AgreementContract.AgreementListener presenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate, so its effect on the activity is in place before the base
		// class sets anything up.
		DimensionUtils.prepareActivity(this);
		
		super.onCreate(savedInstanceState);
		if (Preferences.hasAgreedToCollectData()) { // a returning user who agreed goes straight on
			new FirstLaunchPresenter(this, Preferences.getInstance(), Analytics.INSTANCE).proceed();
			// Returning here skips the layout and every listener below, leaving this activity with
			// no content of its own.
			return;
		}

		setContentView(R.layout.activity_agreement);
		presenter = new AgreementPresenter(this, Preferences.getInstance(), Analytics.INSTANCE);

		Button buttonAgree = (Button) findViewById(R.id.buttonAgree);
        buttonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                presenter.agree();
            }
        });

        presenter.dismiss();
        
        TextView textPrivacyPolicy = (TextView) findViewById(R.id.textPrivacyPolicy);
        textPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textView = (TextView) findViewById(R.id.descriptionAgreement);
		// LinkMovementMethod is what lets clickable spans in the text react to taps; without it
		// the links built below would render but do nothing.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		LinkSpanHelper.ClickCallback c = new LinkSpanHelper.ClickCallback() {
			@Override
			public final void onAgreed() {
				presenter.openSettings();
			}
		};
        // The agreement text is read from resources, turned into styled text, and its links are
        // bound to the callback above, so tapping a link opens the data-collection settings.
        textView.setText(DimensionUtils.setClickableLinks(
                DimensionUtils.buildFromString(getResources().getString(R.string.descriptionAgreement)), c));
	}

	@Override
	public final void finishToMain() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		DimensionUtils.startActivity(this, mainIntent);
		finish();
	}

	@Override
	public final void onDone() {
		finishToMain();
	}

	@Override
	public final void onSkip() {
		finishToMain();
	}

	@Override
	public final Context getContext() {
		// Returns the application context rather than this activity, so whatever keeps it does not
		// hold a reference to the activity.
		return getApplicationContext();
	}

	@Override
	public final void finishToSettings() {
		Intent i = new Intent(this, SettingsDataCollectionActivity.class);
		i.putExtra("EXTRAS_ORIGIN", "AGREEMENT");
    	DimensionUtils.startActivity(this, i);
	}

}
