package meteor.test.and.grade.internet.connection.speed.model;

import meteor.test.and.grade.internet.connection.speed.results.performance.AppRequirements;

/**
 * One app the user picked in the app chooser; AppChoiceCache.save stores them in the given order.
 */
public final class AppSelection {

    public AppRequirements app;

    public AppSelection(AppRequirements app) {
        this.app = app;
    }
}
