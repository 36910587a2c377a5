/*
 * Posted task that resets the fragment's first-run state, shows the start button and re-enables
 * the UI, in that order.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;

final class ShowStartButtonRunnable
	implements Runnable
{
	ShowStartButtonRunnable(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void run()
	{
		SpeedTestFragment.resetFirstRun(fragment);
		fragment.startButton.setVisibility(View.VISIBLE);
		SpeedTestFragment.setUiEnabled(fragment, true);
		final MonsterBadgeController instance = MonsterBadgeController.getInstance();
		// getInstance can return null here, and in that case no badge is shown.
		if (instance != null)
			instance.showBadge();
	}
	
	final SpeedTestFragment fragment;
}
