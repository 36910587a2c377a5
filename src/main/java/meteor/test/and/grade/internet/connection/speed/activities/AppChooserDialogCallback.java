/*
 * Shows the shared MonsterDialog explaining the app chooser once a preceding dialog is dismissed.
 * The dialog is stored on the activity's monsterDialog field so the button handler can close it,
 * and tapping the button records a flag in Preferences before dismissing.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class AppChooserDialogCallback
    implements DismissCallback
{

    @Override
    public final void onDismiss()
    {
        activity.monsterDialog = MonsterDialog.getInstance();
        // The button is configured before show, so the dialog appears with its handler already
        // attached.
        activity.monsterDialog.setPrimaryButton(activity.getString(R.string.got_it), new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                Preferences.getInstance();
                // Records under this key that the app-chooser explanation has been acknowledged.
                Preferences.markFlag("pref_monster_dialog_app_chooser");
                activity.monsterDialog.dismiss();
            }
        });
        activity.monsterDialog.show(activity.getString(R.string.monster_dialog_appchooser_title),
                activity.getString(R.string.monster_dialog_appchooser_message));
    }

    final AppChooserActivity activity;

    AppChooserDialogCallback(AppChooserActivity appchooseractivity)
    {
        activity = appchooseractivity;
    }
}
