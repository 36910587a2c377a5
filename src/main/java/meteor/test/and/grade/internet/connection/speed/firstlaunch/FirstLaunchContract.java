/*
 * Callbacks the first-launch presenter uses: a context plus notices that the user finished or
 * skipped.
 */
package meteor.test.and.grade.internet.connection.speed.firstlaunch;

import android.content.Context;

public final class FirstLaunchContract {
    public interface FirstLaunchListener {
        Context getContext();

        void onDone();

        void onSkip();
    }

}
