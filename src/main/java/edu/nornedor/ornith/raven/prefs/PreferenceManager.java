package edu.nornedor.ornith.raven.prefs;

import edu.nornedor.ornith.raven.product.Application;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Keeps all preferences in one properties file; defines the public ones, which the user edits. */
public class PreferenceManager {
    private static final Logger LOG = LoggerFactory.getLogger(PreferenceManager.class);
    private final Path file;
    private final Properties stored = new Properties();
    private final Map<String, Preference<?>> preferences = new HashMap<>();
    final List<Preference<?>> publicPreferences;

    /** Reads the stored preferences from file, if it exists. */
    public PreferenceManager(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                stored.load(in);
            } catch (IOException e) {
                LOG.error("Cannot read preferences {}", file, e);
            }
        }
        publicPreferences = List.of(load(new BooleanPreference("updates.checkAtStartup", false)),
                load(new StringPreference("updates.url", Application.getURLString() + "latest.properties")),
                load(new BoundedIntegerPreference("recent.items.size", 10, 1, 30)),
                load(new DoublePreference("overlap", 0.1)));
        publicPreferences.forEach(p -> preferences.put(p.getKey(), p));
    }

    private <P extends Preference<?>> P load(P preference) {
        String text = stored.getProperty(preference.getKey());
        if (text != null) {
            preference.setText(text);
        }
        return preference;
    }

    /** The private preference under key, def unless stored. */
    public StringPreference createPrivateStringPreference(String key, String def) {
        return (StringPreference) preferences.computeIfAbsent(key, k -> load(new StringPreference(k, def)));
    }

    /** The private preference under key, def unless stored. */
    public BooleanPreference createPrivateBooleanPreference(String key, boolean def) {
        return (BooleanPreference) preferences.computeIfAbsent(key, k -> load(new BooleanPreference(k, def)));
    }

    /** The private preference under key, def unless stored. */
    public IntegerPreference createPrivateIntegerPreference(String key, int def) {
        return (IntegerPreference) preferences.computeIfAbsent(key, k -> load(new IntegerPreference(k, def)));
    }

    /** The preference under key. */
    public Preference<?> getPreference(String key) {
        return preferences.get(key);
    }

    /** Writes the preference's value to the file. */
    public void storePreference(Preference<?> preference) {
        put(preference);
        write();
    }

    /** Writes every preference's value to the file. */
    public void storePreferences() {
        preferences.values().forEach(this::put);
        write();
    }

    private void put(Preference<?> preference) {
        stored.setProperty(preference.getKey(), String.valueOf(preference.getValue()));
    }

    private void write() {
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                stored.store(out, null);
            }
        } catch (IOException e) {
            LOG.error("Cannot write preferences {}", file, e);
        }
    }
}
