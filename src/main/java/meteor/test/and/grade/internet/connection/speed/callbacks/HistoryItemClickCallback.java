package meteor.test.and.grade.internet.connection.speed.callbacks;

import meteor.test.and.grade.internet.connection.speed.results.PeriodicUpdater;

public interface HistoryItemClickCallback {
    void onHistoryItemClicked(PeriodicUpdater item);
}
