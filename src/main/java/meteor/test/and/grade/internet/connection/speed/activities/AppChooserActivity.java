package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.database.AppChoiceCache;
import meteor.test.and.grade.internet.connection.speed.model.AppSelection;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.results.AppRanking;

/**
 * Lets the user pick and order the apps whose performance a test shows. Result 1 = selection changed, 2 = save and start a test.
 * For now only the members its closures use; the screen itself is a later issue.
 */
public class AppChooserActivity extends BaseActivity {
    List<AppRanking> appRankings = new ArrayList<>();
    List<AppRanking> selectedAppRankings = new ArrayList<>();
    MonsterDialog monsterDialog;
    LoadingHolder loadingHolder = new LoadingHolder();

    static final class LoadingHolder {
        View progressView;
    }

    static final class RowHolder {
        View rowView;
        AppChooserActivity activity;
    }

    /** "Test app performance": stores the selection in its order and finishes with result 2 (start a test). */
    static void access$3300(AppChooserActivity activity) {
        AppSelection[] selection = new AppSelection[activity.selectedAppRankings.size()];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = new AppSelection(activity.selectedAppRankings.get(i).requirements);
        }
        AppChoiceCache.save(selection);
        activity.setResult(2);
        activity.finish();
    }

    /** Drops a ranking the user has not selected from the list. */
    static void access$5000(AppChooserActivity activity, AppRanking ranking) {
        activity.appRankings.remove(ranking);
    }
}
