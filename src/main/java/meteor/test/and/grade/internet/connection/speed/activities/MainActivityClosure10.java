package meteor.test.and.grade.internet.connection.speed.activities;

final class MainActivityClosure10 implements Runnable {
	final MainActivity activity;
	MainActivityClosure10(MainActivity activity) {
		this.activity = activity;
	}
@Override
public final void run() {
	if(activity.speedtestFragment != null) {
		activity.speedtestFragment.startResultsReveal();
	}
}
}
