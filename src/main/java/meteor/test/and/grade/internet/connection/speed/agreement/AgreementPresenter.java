/*
 * Turns the user's choice on the agreement screen into stored preferences, collection settings and
 * logged events, then sends the host to the main or settings screen. The settingsOpened flag links
 * the calls: opening settings switches collection on once, and a later agree() keeps whatever the
 * user chose there instead of forcing collection on.
 */
package meteor.test.and.grade.internet.connection.speed.agreement;

import meteor.test.and.grade.internet.connection.speed.markers.Preferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.DimensionUtils;

public final class AgreementPresenter implements AgreementContract.AgreementListener {
    private AgreementContract.AgreementHost host;
    private SettingsHolder holder;
    private Analytics logger;
    /**
     * Set by openSettings() and never reset here; it tells agree() that the user may have changed
     * collection in settings.
     */
    private boolean settingsOpened;

    public AgreementPresenter(AgreementContract.AgreementHost agreementHost, Preferences settings, Analytics logger) {
        host = agreementHost;
        holder = new SettingsHolder(settings);
        this.logger = logger;
    }

    @Override
    public final void dismiss() {
        logger.trackEvent("AgreementActivity", "Agreement shown", "", -1L);
        Preferences.getSharedPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true).commit();
        Preferences.setDataCollectionEnabled(false);
        DimensionUtils.cancelCollection(host.getContext());
    }

    @Override
    public final void agree() {
        logger.trackEvent("AgreementActivity", "Agreed", "", -1L);
        {
            Preferences.getSharedPreferences().edit().putBoolean("pref_has_user_agreed_to_collect_data", true).commit();
            // Only one of three events is logged, chosen by whether settings were visited and what
            // collection state they left.
            if(!settingsOpened) {
                logger.trackEvent("AgreementActivity", "Data collection enabled with agreement", "", -1L);
            } else if(!Preferences.isDataCollectionEnabled()) {
                logger.trackEvent("AgreementActivity", "Data collection disabled from settings", "", -1L);
            } else {
                logger.trackEvent("AgreementActivity", "Data collection kept enabled from settings", "", -1L);
            }
        }
        // Without a settings visit, agreeing alone turns collection on; after a visit the setting
        // made there is left as it is.
        if(!settingsOpened) {
            Preferences.setDataCollectionEnabled(true);
        }
        // Applies the final preference: when on, the stored frequency is set; when off, collection
        // is cancelled.
        DimensionUtils.setCollectionEnabled(host.getContext(), Preferences.isDataCollectionEnabled());
        if(Preferences.isDataCollectionEnabled()) {
            DimensionUtils.setCollectionFrequency(host.getContext(), Preferences.getDataFrequency());
        } else {
            DimensionUtils.cancelCollection(host.getContext());
        }
        host.finishToMain();
    }

    @Override
    public final void openSettings() {
        logger.trackEvent("AgreementActivity", "Go to settings", "", -1L);
        // Only the first visit forces collection on, so a later visit does not undo a choice the
        // user made in settings.
        if(!settingsOpened) {
            Preferences.setDataCollectionEnabled(true);
        }
        settingsOpened = true;
        host.finishToSettings();
    }
}
