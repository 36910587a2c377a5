/*
 * Makes a row view follow the finger by moving it to the touch position on press and on move.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.MotionEvent;
import android.view.View;

final class RowDragTouchListener
    implements android.view.View.OnTouchListener
{

    RowDragTouchListener(AppChooserActivity appchooseractivity)
    {
        activity = appchooseractivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // The view follows the finger on press and on move
        switch (motionevent.getAction())
        {
        // Action codes are MotionEvent constants: 0 is ACTION_DOWN, 1 is ACTION_UP, 2 is
        // ACTION_MOVE; up and any other action leave the view where it is.
        case 1:
        default:
            return true;

        case 0:
        case 2:
            break;
        }
        // Raw coordinates are screen-based, so the view's top-left corner is placed at the
        // finger's screen position.
        view.setX(motionevent.getRawX());
        view.setY(motionevent.getRawY());
        // Returning true for every action consumes the gesture, so move events keep arriving after
        // the down.
        return true;
    }

    final AppChooserActivity activity;
}
