package meteor.test.and.grade.internet.connection.speed.callbacks;

import android.support.v4.app.Fragment;

public interface FragmentCallback {
    void onFragmentAttached(Fragment fragment);
}
