package meteor.test.and.grade.internet.connection.speed.activities;

/** A row the app chooser has just bound: AppChooserActivityA2Closure1x2 shows it and ends the loading spinner. */
final class AppChooserActivityA2Closure1 {
    AppChooserActivity.RowHolder holder;
}
