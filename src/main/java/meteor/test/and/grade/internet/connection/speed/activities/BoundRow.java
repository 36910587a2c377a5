package meteor.test.and.grade.internet.connection.speed.activities;

/** A row the app chooser has just bound: RowRevealAction shows it and ends the loading spinner. */
final class BoundRow {
    AppChooserActivity.RowHolder holder;
}
