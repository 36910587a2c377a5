/*
 * Delayed task that shows the monster badge, but only if the activity's monster state is still
 * IDLE when it runs.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;

final class BadgeShowRunnable implements Runnable {
    final WelcomeDialogCallback callback;

    BadgeShowRunnable(WelcomeDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The state is read when the task runs, not when it is posted, so a state change during
        // the delay suppresses the badge.
        if (this.callback.activity.monsterState == MainActivity.MonsterState.IDLE) {
            MonsterBadgeController.getInstance().showBadge();
        }
    }
}
