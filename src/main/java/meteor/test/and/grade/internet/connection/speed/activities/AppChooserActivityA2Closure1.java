package meteor.test.and.grade.internet.connection.speed.activities;

/** The row that AppChooserActivityA2Closure1x2 shows once loading ends (the app chooser's list is a later issue). */
final class AppChooserActivityA2Closure1 {
    AppChooserActivity.RowHolder holder;
}
