package meteor.test.and.grade.internet.connection.speed.activities;

import meteor.test.and.grade.internet.connection.speed.callbacks.ActionCallback;

final class AppChooserActivityA2Closure1x2
    implements ActionCallback
{

    @Override
    public final void run()
    {
        parent.holder.rowView.setVisibility(0);
        parent.holder.activity.loadingHolder.progressView.setVisibility(8);
    }

    final AppChooserActivityA2Closure1 parent;

    AppChooserActivityA2Closure1x2(AppChooserActivityA2Closure1 closure)
    {
        parent = closure;
    }
}
