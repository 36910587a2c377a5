package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;

final class BadgeShowRunnable implements Runnable {
    final WelcomeDialogCallback this$1;

    BadgeShowRunnable(WelcomeDialogCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void run() {
        if (this.this$1.this$0.monsterState == MainActivity.MonsterState.IDLE) {
            MonsterBadgeController.getInstance().showBadge();
        }
    }
}
