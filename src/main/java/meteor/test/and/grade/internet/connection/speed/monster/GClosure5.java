package meteor.test.and.grade.internet.connection.speed.monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class GClosure5 extends AnimatorListenerAdapter {
    final MonsterDialog dialog;

    public GClosure5(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);


        dialog.titleView.setText(dialog.title);
        dialog.titleView.animate().alpha(1).setDuration(200).start();
    }

}
