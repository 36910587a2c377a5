/*
 * Reveals a bound row once its work is done, reaching through the BoundRow's holder to the
 * activity's loading holder.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.callbacks.ActionCallback;

final class RowRevealAction
    implements ActionCallback
{

    @Override
    public final void run()
    {
        // 0 is View.VISIBLE and 8 is View.GONE: the row appears and the progress view stops taking
        // space.
        parent.holder.rowView.setVisibility(0);
        parent.holder.activity.loadingHolder.progressView.setVisibility(8);
    }

    final BoundRow parent;

    RowRevealAction(BoundRow closure)
    {
        parent = closure;
    }
}
