package edu.nornedor.ornith.raven.lang;

import edu.nornedor.ornith.raven.prefs.PreferenceManager;
import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.raven.core.utils.RavenAlert;
import edu.nornedor.raven.core.utils.StyleUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javafx.scene.control.ChoiceDialog;

/** The language of the user interface: kept in a preference, applied at start-up. */
public class LanguageManager {
    private final PreferenceManager preferenceManager;
    private final StringPreference language;
    private final Locale activeLocale;

    /** Reads the chosen language from the preferences (English by default). */
    public LanguageManager(PreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
        language = preferenceManager.createPrivateStringPreference("language", Locale.ENGLISH.toLanguageTag());
        activeLocale = Locale.forLanguageTag(language.getValue());
    }

    /** The language of this run. */
    public Locale getActiveLocale() {
        return activeLocale;
    }

    /** The named bundle in the active language. */
    public ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name, activeLocale);
    }

    /** Lets the user choose among the languages with an LTSA bundle, applied after a restart. */
    public void doSelectionDialog() {
        ResourceBundle rb = getResourceBundle("raven-core");
        Map<String, Locale> languages = new TreeMap<>();
        languages.put(Locale.ENGLISH.getDisplayName(Locale.ENGLISH), Locale.ENGLISH);
        Arrays.stream(Locale.getAvailableLocales())
                .filter(l -> LanguageManager.class.getResource("/LTSA_" + l + ".properties") != null)
                .forEach(l -> languages.put(l.getDisplayName(l), l));
        ChoiceDialog<String> dialog = new ChoiceDialog<>(activeLocale.getDisplayName(activeLocale), languages.keySet());
        dialog.setTitle(rb.getString("language"));
        dialog.setHeaderText(rb.getString("language.choose"));
        StyleUtils.styleDialog(dialog).showAndWait().map(languages::get).ifPresent(locale -> {
            language.setValue(locale.toLanguageTag());
            preferenceManager.storePreference(language);
            RavenAlert.info(rb.getString("language"), rb.getString("language.restart")).showAndWait();
        });
    }
}
