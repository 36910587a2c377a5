package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.monster.MonsterBadgeController;

final class MainActivity$11$2$1 implements Runnable {
    final MainActivity$11$2 this$2;

    MainActivity$11$2$1(MainActivity$11$2 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public final void run() {
        if (this.this$2.this$1.this$0.monsterState == MainActivity.MonsterState.IDLE) {
            MonsterBadgeController.getInstance().showBadge();
        }
    }
}
