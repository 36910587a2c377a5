/*
 * Click handler that closes the dialog returned by MonsterDialog.getInstance, not the fragment's
 * own monsterDialog field.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

public final class MonsterDialogDismissClickListener
	implements View.OnClickListener
{
	public MonsterDialogDismissClickListener(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onClick(final View view)
	{
		MonsterDialog.getInstance().dismiss();
	}
	
	final SpeedTestFragment fragment;
}
