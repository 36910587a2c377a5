package meteor.test.and.grade.internet.connection.speed.speedtest;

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
		fragment.startButton.setVisibility(0);
		SpeedTestFragment.setUiEnabled(fragment, true);
		final MonsterBadgeController instance = MonsterBadgeController.getInstance();
		if (instance != null)
			instance.showBadge();
	}
	
	final SpeedTestFragment fragment;
}
