/*
 * Runs once the fragment's card layout has its first measured size. It records that size, parks
 * the card below the screen and the header and results list to its right, starts the intro
 * animation with the UI disabled, and schedules the UI to be enabled again.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.view.ViewTreeObserver;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class IntroLayoutListener
	implements ViewTreeObserver.OnGlobalLayoutListener
{
	IntroLayoutListener(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onGlobalLayout()
	{
		// The listener is removed first so that later layout passes do not repeat the setup or
		// restart the animation.
		fragment.cardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		fragment.screenWidth = fragment.cardLayout.getWidth();
		fragment.screenHeight = fragment.cardLayout.getHeight();
		fragment.cardLayout.setY(fragment.screenHeight);
		fragment.headerLayout.setX(fragment.screenWidth);
		fragment.resultsRecyclerView.setX(fragment.screenWidth);
		Preferences.getInstance();
		final int monsterIntroDelay;
		if (Preferences.isFlagSet("pref_monster_dialog_welcome"))
		{
			monsterIntroDelay = 0;
		}
		else
		{
			// When the welcome flag is unset, the UI stays disabled for 1700 + 2000 = 3700 ms
			// instead of 1700 ms.
			monsterIntroDelay = 2000;
		}
		SpeedTestFragment.setUiEnabled(fragment, false);
		fragment.startIntroAnimation();
		fragment.handler.postDelayed(new EnableUiRunnable(this), 1700 + monsterIntroDelay);
	}
	
	final SpeedTestFragment fragment;
}
