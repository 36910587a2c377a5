package meteor.test.and.grade.internet.connection.speed.speedtest;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

public final class EClosure12
	implements View.OnClickListener
{
	public EClosure12(final SpeedTestFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public final void onClick(final View view)
	{
		MonsterDialog.getInstance().dismiss();
	}
	
	final SpeedTestFragment fragment;
}
