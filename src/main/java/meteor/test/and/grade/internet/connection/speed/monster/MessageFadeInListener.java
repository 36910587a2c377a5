/*
 * At the end of a fade-out, puts pendingMessage into the dialog's message view, makes it visible
 * and fades it back in over 200 ms.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class MessageFadeInListener extends AnimatorListenerAdapter {
    final MonsterDialog dialog;

    public MessageFadeInListener(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);


        dialog.messageView.setText(dialog.pendingMessage);
        dialog.messageView.setVisibility(View.VISIBLE);
        // Clearing the listener matters because the view keeps one animator, so this listener
        // would otherwise fire again when the fade-in ends.
        dialog.messageView.animate().setListener(null).alpha(1).setDuration(200).start();
    }

}
