/*
 * Runnable asking the activity's cached speed test fragment, when present, to start its results
 * reveal.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

final class ResultsRevealRunnable implements Runnable {
	final MainActivity activity;
	ResultsRevealRunnable(MainActivity activity) {
		this.activity = activity;
	}
@Override
public final void run() {
	if(activity.speedtestFragment != null) {
		activity.speedtestFragment.startResultsReveal();
	}
}
}
