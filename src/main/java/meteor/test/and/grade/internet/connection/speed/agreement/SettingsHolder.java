/*
 * Holds the preferences object handed to the agreement presenter in one package-private field.
 */
package meteor.test.and.grade.internet.connection.speed.agreement;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;

final class SettingsHolder {
    Preferences settings;

    SettingsHolder(Preferences settings) {
        this.settings = settings;
    }
}
