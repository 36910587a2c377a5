package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callbacks.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;

final class MapDialogCallback implements DismissCallback {
    final MainActivity this$0;

    MapDialogCallback(MainActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onDismiss() {
        this.this$0.rateDialog = MonsterDialog.getInstance();
        this.this$0.rateDialog.setPrimaryButton(this.this$0.getString(R.string.got_it), new MapDialogGotItClickListener(this));
        this.this$0.rateDialog.show(this.this$0.getString(R.string.monster_dialog_title_map), this.this$0.getString(R.string.monster_dialog_map_message));
    }
}
