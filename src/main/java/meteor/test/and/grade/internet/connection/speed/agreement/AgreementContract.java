/*
 * Pairs the agreement screen's host, which gives a context and two exits, with the listener that
 * takes the user's three choices.
 */
package meteor.test.and.grade.internet.connection.speed.agreement;

import android.content.Context;

public final class AgreementContract {
    public interface AgreementHost {
        Context getContext();
        void finishToSettings();
        void finishToMain();
    }

    public interface AgreementListener {
        void dismiss();

        void agree();

        void openSettings();
    }
}
