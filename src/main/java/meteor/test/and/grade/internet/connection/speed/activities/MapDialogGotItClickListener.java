package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class MapDialogGotItClickListener implements View.OnClickListener {
    final MapDialogCallback this$1;

    MapDialogGotItClickListener(MapDialogCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onClick(View v) {
        Preferences.getInstance();
        Preferences.markFlag("pref_monster_dialog_dashboard");
        this.this$1.this$0.rateDialog.dismiss();
    }
}
